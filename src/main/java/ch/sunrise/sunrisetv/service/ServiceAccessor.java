/*
 * Lets a component add or remove XmppService listeners and reach the running service.
 */
package ch.sunrise.sunrisetv.service;

public interface ServiceAccessor {
    void addListener(XmppService.XmppListener listener);
    void removeListener(XmppService.XmppListener listener);
    XmppService getService();
}
