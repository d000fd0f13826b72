/*
 * Small static view helpers: a shake animation, cursor placement, and showing or hiding the soft
 * keyboard through the InputMethodManager of the view's context.
 */
package ch.sunrise.sunrisetv.prefs;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ch.sunrise.sunrisetv.R;

public class ViewUtils {

    /** Plays the shake animation on the view. */
    public static void shake(View v) {
        // The animation is loaded anew on each call.
        Animation shake = AnimationUtils.loadAnimation(v.getContext(), R.anim.shake);
        v.startAnimation(shake);
    }

    public static void moveCursorToEnd(EditText editText) {
        // Setting the selection at the text length puts the caret after the last character; empty
        // text gives position 0.
        editText.setSelection(editText.getText().length());
    }

    public static void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard by the field's window token with no extra flags.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
