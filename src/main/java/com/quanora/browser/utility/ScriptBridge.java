/*
 * Receives page state flags from JavaScript, under the name CustomWebView registers, and stores
 * them as booleans on that view.
 */
package com.quanora.browser.utility;

import android.webkit.JavascriptInterface;

class ScriptBridge
{
    private CustomWebView webView;

    public ScriptBridge(CustomWebView webview) {
        this.webView = webview;
    }

    @JavascriptInterface
    public void setIsMenuOpen(String isOpen) {
        // Only the exact string true sets the flag; any other value, such as True or 1, clears it.
        webView.setIsMenuOpen(isOpen.equals("true"));
    }

    @JavascriptInterface
    public void setIsPopupDisplay(String isDisplayed) {
        webView.setIsPopupDisplay(isDisplayed.equals("true"));
    }

    @JavascriptInterface
    public void setIsResearchOpen(String isOpen) {
        webView.setIsResearchOpen(isOpen.equals("true"));
    }
}
