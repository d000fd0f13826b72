/*
 * Collects PIN digits from key events up to a fixed length and notifies an optional listener when
 * a digit is added or removed and when the PIN is full. Callers read the digits with getPin and
 * reset them with clear, which notifies no one.
 */
package ch.sunrise.sunrisetv.prefs;

import android.text.TextUtils;
import android.view.KeyEvent;

/**
 * Handles input of PIN code.
 */
public class PinInput {

    private int maxLength;
    private String pin = "";
    private PinListener listener;

    public PinInput(final int maxLength) {
        super();
        this.maxLength = maxLength;
    }

    public void handleKeyEvent(final int keyCode, final KeyEvent keyEvent) {
        // Non-character keys give char 0, which is not a digit, so only typed digits are appended.
        final String enteredDigit = Character.toString((char) keyEvent.getUnicodeChar());
        if (TextUtils.isDigitsOnly(enteredDigit) && pin.length() < maxLength) {
            pin += enteredDigit;
            if (listener != null) {
                listener.onDigitAdded();
            }
        }

        // This runs on every key event, so once the PIN is full, each further key reports
        // completion again, even a delete, before the delete is applied.
        if (pin.length() == maxLength) {
            if (listener != null) {
                listener.onPinComplete();
            }
        }

        // Clear last digit on delete
        if (keyCode == KeyEvent.KEYCODE_DEL && pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
            if (listener != null) {
                listener.onDigitRemoved();
            }
        }
    }

    public void clear() {
        pin = "";
    }

    public void setListener(PinListener listener) {
        this.listener = listener;
    }

    public String getPin() {
        return pin;
    }


    public interface PinListener {

        void onPinComplete();

        void onDigitAdded();

        void onDigitRemoved();

    }
}
