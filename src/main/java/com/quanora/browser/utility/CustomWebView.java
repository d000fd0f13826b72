package com.quanora.browser.utility;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Mirrors three UI states of the loaded page (menu, popup, instant search). The page's script
 * reports them back through the HollyScript bridge.
 */
public class CustomWebView extends WebView {

    private boolean popupDisplayed;
    private boolean menuOpen;
    private boolean researchOpen;

    private Timer stateTimer;
    private TimerTask stateTask;
    private Handler uiHandler;

    public CustomWebView(Context context) {
        super(context);
        initState();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    /**
     * Test if menu is open
     */
    private void reportMenuState() {
        // The result comes back asynchronously through the bridge, so the flag keeps its old value
        // until that callback runs.
        loadUrl("javascript:window.HollyScript.setIsMenuOpen(Menu.hasMobileMenuDisplayed());");
    }

    /**
     * Test if popup is open
     */
    private void reportPopupState() {
        loadUrl("javascript:window.HollyScript.setIsPopupDisplay(PopUp.hasPopUpDisplayed());");
    }

    /**
     * Test if research is open
     */
    private void reportResearchState() {
        loadUrl("javascript:window.HollyScript.setIsResearchOpen(InstantSearch.isTextInputShown());");
    }

    /**
     * hook for reporting html state to application. Initialize state as false.
     */
    private void initState() {
        menuOpen = false;
        popupDisplayed = false;
        researchOpen = false;

        // Registered in the constructor, so the bridge exists before the first page loads. The
        // name must match "HollyScript" in the script strings above.
        addJavascriptInterface(new ScriptBridge(this), "HollyScript");
    }

    /**
     * returns if menu is open
     * @return
     */
    public boolean getIsMenuOpen() {
        return menuOpen;
    }

    /**
     * returns if popup is open
     * @return
     */
    public boolean getIsPopupDisplay() {
        return popupDisplayed;
    }

    /**
     * returns if instant search is open
     * @return
     */
    public boolean getIsResearchOpen() {
        return researchOpen;
    }

    /**
     * sets if menu is open
     * @param value
     */
    public void setIsMenuOpen(boolean value){
        menuOpen = value;
    }

    /**
     * sets if popup is open
     * @param value
     */
    public void setIsPopupDisplay(boolean value){
        popupDisplayed = value;
    }

    /**
     * sets if instant search is open
     * @param value
     */
    public void setIsResearchOpen(boolean value){
        researchOpen = value;
    }

    /**
     * Calls Menu.hideMobileMenu() on the html.
     */
    public void hideMenu() {
        loadUrl("javascript:Menu.hideMobileMenu();");
    }

    /**
     * Calls PopUp.hidePopUp() on the html.
     */
    public void hidePopup() {
        loadUrl("javascript:PopUp.hidePopUp();");
    }

    /**
     * Calls InstantSearch.hide() on the html.
     */
    public void hideInstantSearch() {
        loadUrl("javascript:InstantSearch.hide();");
    }

    public void startStateChecks() {
        Log.i("myLog", "CustomWebView - startCheckHtml");
        // Cancelling any previous timer ensures only one polling loop runs at a time.
        if (stateTimer != null) {
            stateTimer.cancel();
        }
        stateTimer = new Timer();

        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The Handler binds to the calling thread's looper, so this method must be called on the
        // UI thread.
        uiHandler = new Handler();
        stateTask = new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the timer's own thread. loadUrl is posted back to the UI
                // thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Polling is skipped while the input method is accepting text.
                        if(!inputMethodManager.isAcceptingText()) {
                            reportMenuState();
                            reportPopupState();
                            reportResearchState();
                        }
                    }
                });
            }
        };
        // First run after 1 ms, then every 1000 ms.
        stateTimer.schedule(stateTask, 1, 1000);
        onStateChecksStarted();
    }

    /**
     * Hook run once the periodic state checks are scheduled.
     */
    private void onStateChecksStarted() {}

    @Override
    public void destroy() {
        // Stops polling and drops queued posts, so no script is loaded into the destroyed view.
        if (stateTimer != null) {
            stateTimer.cancel();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.destroy();
    }
}
