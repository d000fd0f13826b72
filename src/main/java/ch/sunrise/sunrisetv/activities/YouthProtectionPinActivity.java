/*
 * Reads a four-digit PIN through a key-capturing layout and PinInput, and shows one dot for each
 * digit entered. Once the PIN is complete it is checked with an uncached GET request that carries
 * the auth and pairing tokens. A valid answer sets RESULT_OK and finishes. Any other answer clears
 * the input, shows either the wrong-PIN text or a general error, and shakes the PIN boxes. Cancel
 * and back set RESULT_CANCELED. While a check is pending, key input is disabled and the progress
 * is shown; onDestroy cancels a pending check.
 */
package ch.sunrise.sunrisetv.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;

import ch.sunrise.sunrisetv.model.PinCodeValidationResponse;
import ch.sunrise.sunrisetv.prefs.PinInput;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.ViewUtils;
import ch.sunrise.sunrisetv.requests.ApiRequestTask;
import ch.sunrise.sunrisetv.requests.RequestHeaders;
import ch.sunrise.sunrisetv.views.KeyCapturerFrameLayout;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.response.ResponseBase;

/**
 * Asks for the youth protection PIN (the master code of the subscription) in front of the blurred screen it was
 * opened from. The result is {@link Activity#RESULT_OK} once the back end has validated the PIN.
 */
public class YouthProtectionPinActivity extends BlurredBaseActivity implements PinInput.PinListener,
        KeyCapturerFrameLayout.KeyCaptureListener {

    /**
     * Must equal the number of digit views created in onCreate, because showPin draws one dot per
     * view and would not show any extra digits.
     */
    private static final int PIN_LENGTH = 4;

    private final PinInput pinInput = new PinInput(PIN_LENGTH);
    private TextView[] pinCharViews;
    private View pinContainer;
    private TextView errorText;
    private KeyCapturerFrameLayout keyCapturer;
    /**
     * Set while a check is running; cleared when the result arrives, and cancelled in onDestroy.
     */
    private ApiRequestTask validationTask;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_youth_protection_pin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pinContainer = findViewById(R.id.youth_pin_code_container);
        pinCharViews = new TextView[]{
                (TextView) findViewById(R.id.youth_pin_char0),
                (TextView) findViewById(R.id.youth_pin_char1),
                (TextView) findViewById(R.id.youth_pin_char2),
                (TextView) findViewById(R.id.youth_pin_char3)
        };
        errorText = (TextView) findViewById(R.id.youth_pin_error_tv);
        // The cancel button is routed to onClick below, which sets the cancelled result before the
        // base class handles the click.
        findViewById(R.id.youth_pin_cancel_btn).setOnClickListener(this);

        pinInput.setListener(this);
        keyCapturer = (KeyCapturerFrameLayout) findViewById(R.id.youth_pin_key_capturer);
        keyCapturer.setListener(this);
        keyCapturer.setOnKeyListener((v, keyCode, event) -> {
            // Back is not consumed, so onBackPressed runs and sets RESULT_CANCELED. Every other
            // key is consumed, and only ACTION_UP is passed to PinInput, so each press counts
            // once.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                pinInput.handleKeyEvent(keyCode, event);
            }
            return true;
        });
        // The capturer needs focus so that key events reach its listener.
        keyCapturer.requestFocus();
    }

    @Override
    protected void onDestroy() {
        if (validationTask != null) {
            validationTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The cancelled result is set first and the click is then passed on to the base class.
        setResult(Activity.RESULT_CANCELED);
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
    }

    @Override
    public void onDigitAdded() {
        // Typing again hides the error left by the previous attempt.
        errorText.setVisibility(View.INVISIBLE);
        showPin();
    }

    @Override
    public void onDigitRemoved() {
        showPin();
    }

    @Override
    public void onPinComplete() {
        keyCapturer.hideKeyboard();
        validatePin(pinInput.getPin());
    }

    private void showPin() {
        String pin = pinInput.getPin();
        for (int i = 0; i < pinCharViews.length; i++) {
            // Only the count of digits is shown, never the digits themselves. Example: with pin
            // "12", views 0 and 1 show a dot and views 2 and 3 are empty.
            pinCharViews[i].setText(pin.length() > i ? "\u2022" : "");
        }
    }

    private void validatePin(String pin) {
        // Input stays disabled until onValidationResult turns it back on, so no digits are added
        // during the request.
        keyCapturer.setEnabled(false);
        showContent();

        // The validation URL is built from the PIN, and the result comes back to
        // onValidationResult through a method reference.
        validationTask = new ApiRequestTask<PinCodeValidationResponse>(this, Prefs.requireInstance().getValidateCodeUrl(pin),
                PinCodeValidationResponse.class, this::onValidationResult);
        validationTask.setMethod(CellularBackend.HttpMethod.GET);
        RequestHeaders headers = new RequestHeaders();
        headers.withAuthToken();
        headers.withPairingToken();
        validationTask.setHeaders(headers.getHeaders());
        validationTask.setSkipCache(true);
        validationTask.execute2(true);
    }

    private void onValidationResult(ResponseBase response) {
        validationTask = null;
        hideContent();
        keyCapturer.setEnabled(true);

        // A PIN counts as valid only when the response has the right type, the request succeeded,
        // and isValid is true.
        if (response instanceof PinCodeValidationResponse && response.isRequestSuccess()
                && ((PinCodeValidationResponse) response).isValid()) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            pinInput.clear();
            showPin();
            // A successful request with an invalid PIN shows the wrong-PIN text; a null response
            // or a failed request shows the general error.
            errorText.setText(response != null && response.isRequestSuccess()
                    ? R.string.youth_protection_pin_wrong : R.string.meta_general_error);
            errorText.setVisibility(View.VISIBLE);
            ViewUtils.shake(pinContainer);
        }
    }
}
