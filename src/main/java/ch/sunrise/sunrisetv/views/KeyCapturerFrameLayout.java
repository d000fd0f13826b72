/*
 * Focusable frame layout that toggles the soft keyboard on click and asks for a numeric keyboard.
 * keyboardShown records the last show or hide request made here, and each click flips it and
 * reports the new visibility to the optional listener. Detaching hides the keyboard.
 */
package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/**
 * Helper Class to capture key events (mostly if keyboard is needed).
 */
public class KeyCapturerFrameLayout extends FrameLayout
{
    private KeyCaptureListener listener;
    /**
     * Reflects only requests made through showKeyboard and hideKeyboard, not keyboard changes made
     * elsewhere.
     */
    private boolean keyboardShown;

    public KeyCapturerFrameLayout(Context context)
    {
        super(context);
        setup();
    }

    public KeyCapturerFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }

    public KeyCapturerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup()
    {
        // Focus, including in touch mode, lets this view be the input target that showSoftInput
        // opens a keyboard for.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        // Each click inverts keyboardShown, so the first click shows the keyboard and the next
        // hides it.
        setOnClickListener(click -> {
            if (keyboardShown)
            {
                hideKeyboard();

                if (listener != null)
                {
                    listener.onKeyboardVisibilityChanged(false);
                }
            }
            else
            {
                showKeyboard();

                if (listener != null)
                {
                    listener.onKeyboardVisibilityChanged(true);
                }
            }
        });
    }

    public void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);

        keyboardShown = false;
    }

    public void showKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);

        keyboardShown = true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // Request a numeric keyboard
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;

        // The numeric input type is set on outAttrs before delegating, so the input method
        // receives it with the connection request.
        return super.onCreateInputConnection(outAttrs);
    }

    public interface KeyCaptureListener
    {
        /**
         * Invoked when the visibility of the keyboard has changed.
         *
         * @param visible true: it has become visible, false otherwise
         */
        void onKeyboardVisibilityChanged(boolean visible);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Hiding on detach keeps a keyboard from staying open for a view that is gone.
        hideKeyboard();

        super.onDetachedFromWindow();
    }

    public void setListener(KeyCaptureListener listener)
    {
        this.listener = listener;
    }
}
