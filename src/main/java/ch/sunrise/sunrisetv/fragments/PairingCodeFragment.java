/*
 * Collects a six-character pairing code through a key-capturing view, shows it in six character
 * slots, and submits it when the host onboarding activity calls startPairing. Key events go from
 * the KeyCapturerFrameLayout into a PinInput, whose listener redraws the slots and, once the code
 * is full, hides the keyboard and enables the host button. Each attempt builds a fresh GET task in
 * initTasks and sends it to a URL built from the code; the base class then routes the response to
 * onLoadSuccess or hideState. Success stores the pairing and subscription info and tells the
 * PairingListener whether the returned box list contains the response's MAC address, while
 * failures re-enable input and report a negative result.
 */
package ch.sunrise.sunrisetv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.BaseSunriseActivity;
import ch.sunrise.sunrisetv.activities.OnBoardingActivity;
import ch.sunrise.sunrisetv.adapters.OnGenreSelectedListener;
import ch.sunrise.sunrisetv.model.Pairing;
import ch.sunrise.sunrisetv.model.SetTopBox;
import ch.sunrise.sunrisetv.model.SubscriptionInfo;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.PinInput;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.prefs.ViewUtils;
import ch.sunrise.sunrisetv.storage.SubscriptionInfoManager;
import ch.sunrise.sunrisetv.views.KeyCapturerFrameLayout;
import ch.sunrise.sunrisetv.requests.ApiRequestTask;

import de.obvovan.lib.log.Logger;

import de.obvovan.lib.backend.CellularBackend.HttpMethod;
import de.obvovan.lib.backend.task.BackendRequestTask;
import de.obvovan.lib.backend.response.ResponseBase;
import de.obvovan.lib.backend.util.NetworkUtil;

import java.util.List;

public class PairingCodeFragment extends BaseContentFragment implements KeyCapturerFrameLayout.KeyCaptureListener, OnBoardingActivity.PairingStep, Trackable {
	private View				codeContainer;
	/**
	 * One slot per code position, indexes 0 to 5; setCodeText writes character i of the code into
	 * slot i.
	 */
	private TextView[]			codeCharViews;
	private KeyCapturerFrameLayout keyCapturer;
	private PinInput codeController;
	private TextView			extraErrorView;
	/**
	 * Set by the host through setPairingListener and may stay null, so every use below is guarded.
	 */
	private OnBoardingActivity.PairingListener		callback;


	public PairingCodeFragment() {
	}

	public static Fragment newInstance() {
		return new PairingCodeFragment();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle inSavedState) {
		final View root = inflater.inflate(R.layout.fragment_pairing_code, container, false);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is not built here; startPairing builds it through initTasks, and caching is
		// off so each code is checked against the server.
		showStatusOnError = true;
		initTask = false;
		cacheEnabled = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout container = view.findViewById(R.id.pairing_code_container);
		// On tablets only the left and right padding are replaced by the display's side padding;
		// top and bottom are kept.
		if (isTablet) {
			final int slim = DisplayUtils.getSidePaddingPx(getActivity());
			container.setPadding(slim, container.getPaddingTop(), slim, container.getPaddingBottom());
		}
		codeCharViews = new TextView[ 6 ];
		codeCharViews[ 0 ] = view.findViewById(R.id.pairing_code_codechar0);
		codeCharViews[ 1 ] = view.findViewById(R.id.pairing_code_codechar1);
		codeCharViews[ 2 ] = view.findViewById(R.id.pairing_code_codechar2);
		codeCharViews[ 3 ] = view.findViewById(R.id.pairing_code_codechar3);
		codeCharViews[ 4 ] = view.findViewById(R.id.pairing_code_codechar4);
		codeCharViews[ 5 ] = view.findViewById(R.id.pairing_code_codechar5);
		codeContainer = view.findViewById(R.id.pairing_code_code_container);
		keyCapturer = view.findViewById(R.id.pairing_code_key_capturer);
		keyCapturer.setListener(this);
		// The code length is taken from the slot array, so the PinInput and the six slots stay the
		// same size.
		codeController = new PinInput(codeCharViews.length);
		codeController.setListener(new PinInput.PinListener() {
			@Override
			public void onDigitRemoved() {
				setCodeText(codeController.getPin());
			}

			@Override
			public void onDigitAdded() {
				setCodeText(codeController.getPin());
			}

			@Override
			public void onPinComplete() {
				keyCapturer.hideKeyboard();
				if (callback != null) {
					// Reports whether the code is exactly six characters, so the host button is
					// enabled only for a full code.
					callback.onButtonEnabledChanged(codeController.getPin().length() == 6);
				}
			}
		});
		// Back returns false so the system still handles it; every other key is consumed, and only
		// its ACTION_UP reaches PinInput, so a press is counted once rather than on both down and
		// up.
		keyCapturer.setOnKeyListener((v, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return false;
			}
			if (event.getAction() == KeyEvent.ACTION_UP) {
				codeController.handleKeyEvent(keyCode, event);
			}
			return true;
		});
		// Takes focus so key events reach the capturer without a tap first.
		keyCapturer.requestFocus();
		extraErrorView = view.findViewById(R.id.pairing_code_activationcode_extra);
		// Queued with the base class: shows the content and the host button, re-enables input and
		// reports onPairingResult(false, false).
		addTask(() -> {
			showContent();
			((OnBoardingActivity) getActivity()).setButtonVisible(true);
			keyCapturer.setEnabled(true);
			if (callback != null) {
				callback.onPairingResult(false, false);
			}
		});
		((OnGenreSelectedListener) getActivity()).onGenreSelected(PairingCodeFragment.class.getName());
	}

	@Override
	public void setButtonVisible(final boolean active) {
		// Showing the button resets the code, the error marker and the slots and disables the
		// button; hiding it disables the button only while the code is incomplete, so a full code
		// keeps it enabled.
		if (active) {
			this.codeController.clear();
			extraErrorView.setActivated(false);
			setCodeText(this.codeController.getPin());
			if (callback != null) {
				callback.onButtonEnabledChanged(false);
			}
		} else if (callback != null && this.codeController.getPin().length() != 6) {
			callback.onButtonEnabledChanged(false);
		}

	}

	@Override
	public void setPairingListener(OnBoardingActivity.PairingListener listener) {
		this.callback = listener;
	}

	@Override
	public void onKeyboardVisibilityChanged(boolean visible) {
		// the host's button makes room for the keyboard
		((OnBoardingActivity) getActivity()).setButtonVisible(!visible);
	}

	/**
	 * For the code "12" the slots read "1", "2" and then four empty strings; characters past the
	 * sixth are not shown.
	 */
	private void setCodeText(String string) {
		for (int i = 0; i < codeCharViews.length; i++) {
			codeCharViews[ i ].setText(string.length() > i ? String.valueOf(string.charAt(i))
				: "");
		}
	}

	@Override
	protected void initTasks() {
		super.initTasks();
		// The task has no URL of its own; startPairing passes the path from Prefs.getPairingUrl to
		// callServiceForPath.
		final ApiRequestTask reqTask = new ApiRequestTask<Pairing>(getActivity(), null, Pairing.class, this);
		reqTask.setMethod(HttpMethod.GET);
		reqTask.setSkipCache(true);
		tasks.add(reqTask);
	}

	@Override
	public void startPairing() {
		((BaseSunriseActivity) getActivity()).hideErrorFlyout();

		// Input is disabled while the request runs and enabled again in hideState or
		// onLoadSuccess.
		if (codeController.getPin() != null && codeController.getPin().length() == 6) {
			initTasks();
			callServiceForPath(true, Pairing.class, Prefs.requireInstance().getPairingUrl(codeController.getPin()));
			keyCapturer.setEnabled(false);
		} else {
			// A code shorter than six characters is never sent: the slots shake, the error text is
			// shown and a negative result is reported.
			ViewUtils.shake(this.codeContainer);
			extraErrorView.setActivated(true);
			extraErrorView.setText(getString(R.string.pairing_code_activationcode_error_server));
			if (callback != null) {
				callback.onPairingResult(false, false);
			}
		}

	}

	@Override
	public void cancelPairing() {
		// Clears the code and the slots but leaves the error marker and the host button as they
		// are.
		codeController.clear();
		for (final TextView tv : codeCharViews) {
			tv.setText("");
		}
	}

	@Override
	protected void hideState(ResponseBase hideReference) {
		// When offline only the host button is hidden; input is not re-enabled and no result is
		// reported.
		if (!NetworkUtil.isConnected(getActivity())) {
			((OnBoardingActivity) getActivity()).setButtonVisible(false);
		} else {
			// Any status other than 400 shows a generic activity error; a 400 is treated as a
			// rejected code, marked under the slots and logged with the server's error code and
			// message.
			if (hideReference.getHttpStatus() != 400) {
				extraErrorView.setActivated(false);
				showActivityError(R.string.pairing_code_activationcode_extra_error);
			} else {
				final Pairing p = (Pairing) hideReference;
				extraErrorView.setActivated(true);
				extraErrorView.setText(R.string.pairing_code_activationcode_error_server);
				Logger.error("Pairing Error: " + p.getErrorCode() + " : " + p.getErrorMessage());
				ViewUtils.shake(this.codeContainer);
			}
			keyCapturer.setEnabled(true);
			if (callback != null) {
				callback.onPairingResult(false, false);
			}
		}
	}

	@Override
	protected void onLoadSuccess(ResponseBase resp) {
		final Pairing pairingResp = (Pairing) resp;

		// A response without a token goes through the failure path.
		if (TextUtils.isEmpty(pairingResp.getToken())) {
			hideState(resp);
			return;
		}

		Prefs.requireInstance().savePairing(pairingResp);
		final SubscriptionInfo newSubscriptionInfo = pairingResp.getSubscriptionInfo();
		// Combines the nested subscription fields with the VOD credentials and box-client flag
		// from the top-level response, then keeps the result in the application and persists it.
		final SubscriptionInfo newPairingResponseSubscriptionInfo = new SubscriptionInfo(newSubscriptionInfo.getRemotePairing(),
			newSubscriptionInfo.getUserConfiguration(), newSubscriptionInfo.getUserCapabilities(), pairingResp.getVodLoginCredentials(),
			pairingResp.isArubaBoxClient());
		SunriseTvApplication.setSubscriptionInfo(newPairingResponseSubscriptionInfo);
		SubscriptionInfoManager.saveSubscriptionInfo2(getActivity(), newPairingResponseSubscriptionInfo, null);

		keyCapturer.setEnabled(true);
		// A status of -1 goes to hideState; when online, -1 is not 400, so the generic activity
		// error is shown.
		if (resp.getHttpStatus() == -1) {
			hideState(resp);
		} else {
			// Checks the token that Prefs holds after savePairing, not the one in the response.
			if (TextUtils.isEmpty(Prefs.requireInstance().getToken())) {
				extraErrorView.setActivated(true);
				extraErrorView.setText(getString(R.string.pairing_code_activationcode_error_server));
				if (callback != null) {
					callback.onPairingResult(false, false);
				}
			} else {
				// hasBox ends true if any non-null box's MAC equals the response's MAC; the loop
				// does not stop at the first match.
				boolean hasBox = false;
				final List<SetTopBox> boxes = pairingResp.getSetTopBoxes();
				if (boxes != null) {
					for (int i = 0; i < boxes.size(); i++) {
						final SetTopBox box = boxes.get(i);
						if (box != null && box.getMacAddress().equals(pairingResp.getMacAddress())) {
							hasBox = true;
						}
					}
				}
				if (callback != null) {
					callback.onPairingResult(resp.isRequestSuccess(), hasBox);
				}
			}
		}
	}

	@Override
	public String getTrackablePageName() {
		return "Pairing";
	}
}
