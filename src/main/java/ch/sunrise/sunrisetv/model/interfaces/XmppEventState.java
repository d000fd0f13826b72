/*
 * Event contract giving an id and a type, either STOPPED or DEVICE_STATE.
 */
package ch.sunrise.sunrisetv.model.interfaces;

public interface XmppEventState
{

    enum EventType
    {
        STOPPED, DEVICE_STATE
    }


    int getEventId();

    EventType getEventType();
}
