/*
 * Lets the user name the paired set-top box by picking one of four preset room names or typing a
 * custom one, then posts that name with the current box's MAC address when the host calls
 * startCodeEntry. The list and the custom-name row behave as one single choice: selectedPosition
 * holds a list pick and is -1 while the custom row is checked. Results go to the ResultCallback; a
 * failed request still reports true through hideState, with the naming-success flag stored as
 * false, while a response reports its own success flag with the naming-success flag stored as
 * true.
 */
package ch.sunrise.sunrisetv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.activities.OnBoardingActivity;
import ch.sunrise.sunrisetv.adapters.ChoiceAdapter;
import ch.sunrise.sunrisetv.model.SetTopBox;
import ch.sunrise.sunrisetv.model.manual.ChoiceItem;
import ch.sunrise.sunrisetv.model.request.SetTopBoxRequest;
import ch.sunrise.sunrisetv.views.CheckableLinearLayout;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.ViewUtils;
import ch.sunrise.sunrisetv.requests.AuthorizedRequestTask;
import ch.sunrise.sunrisetv.requests.RequestHeaders;

import de.obvovan.lib.backend.CellularBackend.ContentType;
import de.obvovan.lib.backend.CellularBackend.HttpMethod;
import de.obvovan.lib.backend.response.ResponseBase;

public class PairingNameFragment extends BaseContentFragment implements OnBoardingActivity.CodeEntryStep {

	private ListView				listView;
	private ChoiceAdapter			choiceAdapter;
	private CheckableLinearLayout	customNameOption;
	private EditText				customNameInput;
	private LinearLayout			listContainer;
	/**
	 * -1 means no list row is chosen; set by a list click and reset to -1 when the custom row is
	 * clicked.
	 */
	private int						selectedPosition	= -1;
	private OnBoardingActivity.ResultCallback			callback;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle inSavedState) {
		final View root = inflater.inflate(R.layout.fragment_pairing_name, container, false);
		return root;
	}

	public PairingNameFragment() {

	}

	public static Fragment newInstance() {
		return new PairingNameFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTask = false;
		showStatusOnError = true;
		cacheEnabled = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard that the custom-name row may have opened.
		ViewUtils.hideKeyboard(customNameInput);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		listView = view.findViewById(R.id.pairing_name_listview_name);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		choiceAdapter = new ChoiceAdapter(getActivity(), R.layout.item_choice_customise, createChoices());
		listView.setAdapter(choiceAdapter);
		// Picking a list row unchecks the custom row, and if its text was left empty the default
		// text is put back so the row never shows blank.
		listView.setOnItemClickListener((parent, v, position, id) -> {
			selectedPosition = position;
			if (customNameOption.isChecked()) {
				// switch visible rows
				if (TextUtils.isEmpty(customNameInput.getText())) {
					customNameInput.setText(getString(R.string.pairing_name_userdefined_default));
				}
				customNameOption.setChecked(false);

				ViewUtils.hideKeyboard(customNameInput);
				customNameInput.clearFocus();
			}
		});
		((TextView) view.findViewById(R.id.item_choice_name)).setText(getString(R.string.pairing_name_userdefined));

		customNameInput = view.findViewById(R.id.item_choice_custom);
		// Pre-filled with the default text, which the custom row's click handler clears on first
		// use.
		customNameInput.setText(getString(R.string.pairing_name_userdefined_default));
		customNameInput.setOnEditorActionListener((v, imeActionId, event) -> {
			// Search, Done or a hardware Enter key-down count as submitting the name; Shift+Enter
			// returns false and is left to the field. Submitting only closes the keyboard and
			// restores the default text if empty; it does not send the request.
			if ((imeActionId == EditorInfo.IME_ACTION_SEARCH)
				|| (imeActionId == EditorInfo.IME_ACTION_DONE)
				|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event
					.getKeyCode() ==
					KeyEvent.KEYCODE_ENTER))) {
				if (event != null && event.isShiftPressed()) {
					return false;
				}

				// force removal of cursor and active focus
				customNameInput.clearFocus();
				ViewUtils.hideKeyboard(customNameInput);

				if (TextUtils.isEmpty(customNameInput.getText())) {
					customNameInput.setText(getString(R.string.pairing_name_userdefined_default));
				}

				return true; // Swallow keypresses
			} else {
				return false; // ignore invalid key events
			}
		});
		customNameOption = view.findViewById(R.id.item_choice_container);
		customNameOption.setOnClickListener(v -> {
			// switch visible rows
			selectedPosition = -1;
			// Clears the list's checked row so the list and the custom row are never both shown as
			// selected.
			listView.clearChoices();
			listView.requestLayout(); // force re-layout of list

			// Only the exact default text is cleared; a name the user typed is kept and the cursor
			// moved to its end.
			if (customNameInput.getText().toString().equals(getString(R.string.pairing_name_userdefined_default))) {
				customNameInput.setText(""); // reset default text on first
												// user interaction
			}
			customNameOption.setChecked(true);
			customNameInput.requestFocus();
			ViewUtils.showKeyboard(customNameInput);
			ViewUtils.moveCursorToEnd(customNameInput);
		});

		listContainer = view.findViewById(R.id.pairing_name_listcontainer);
		LinearLayout container = view.findViewById(R.id.pairing_name_container);
		if (isTablet) {
			final int slim = DisplayUtils.getSidePaddingPx(getActivity());
			container.setPadding(slim, container.getPaddingTop(), slim, container.getPaddingBottom());
		}
	}

	/**
	 * Four presets in list order, so selectedPosition 0 to 3 maps to these entries.
	 */
	private ChoiceItem[] createChoices() {
		return new ChoiceItem[] { new ChoiceItem(getString(R.string.pairing_name_livingroom), false),
			new ChoiceItem(getString(R.string.pairing_name_bedroom), false),
			new ChoiceItem(getString(R.string.pairing_name_office), false),
			new ChoiceItem(getString(R.string.pairing_name_nursery), false)
		};
	}

	@Override
	public void setResultCallback(OnBoardingActivity.ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void startCodeEntry() {
		// With nothing selected the name stays null, and an empty custom text is treated the same
		// way: the list shakes and onResult(false) is reported.
		String name = null;
		if (customNameOption.isChecked()) {
			name = customNameInput.getText().toString();
		} else if (selectedPosition != -1) {
			ChoiceItem choice = choiceAdapter.getItem(selectedPosition);
			if (choice.isCustomName()) {
				name = choice.getCustomName();
			} else {
				name = choice.getName();
			}
		}
		if (!TextUtils.isEmpty(name)) {
			// The request body is the JSON form of the stored box MAC address and the chosen name;
			// initTasks builds a fresh POST task before each call.
			final SetTopBoxRequest request = new SetTopBoxRequest(Prefs.requireInstance().getCurrentBoxMacAddress(), name);
			final String content = new Gson().toJson(request);

			initTasks();
			callServiceFull(true, SetTopBox.class, null, content, ContentType.JSON);
		} else {
			ViewUtils.shake(this.listContainer);
			if (callback != null) {
				callback.onResult(false);
			}
		}
	}

	@Override
	protected void initTasks() {
		super.initTasks();

		// POSTs to the set-top boxes endpoint from Prefs with a JSON content-type header added to
		// the request.
		AuthorizedRequestTask reqTask = new AuthorizedRequestTask<SetTopBox>(getActivity(), Prefs.requireInstance().getSetTopBoxesEndpointUrlNullable(),
			SetTopBox.class, this);
		reqTask.setMethod(HttpMethod.POST);
		final RequestHeaders headers = new RequestHeaders();
		headers.withJsonContentType();
		reqTask.addHeaders(headers.getHeaders());
		tasks.add(reqTask);
	}

	@Override
	protected void hideState(ResponseBase hideReference) {
		// Without a callback the list only shakes; with one, the naming flag is stored as false
		// and onResult(true) is reported.
		showContent();
		if (callback != null) {
			Prefs.requireInstance().setBoxNamingSuccess(false);
			callback.onResult(true);
		} else {
			ViewUtils.shake(this.listContainer);
		}
	}

	@Override
	protected void onLoadSuccess(ResponseBase resp) {
		// forward setTopBox information anyway once registered to backend
		if (callback != null) {
			// The naming flag is stored as true before the response's own success flag is passed
			// on.
			Prefs.requireInstance().setBoxNamingSuccess(true);
			callback.onResult(resp.isRequestSuccess());
		} else {
			ViewUtils.shake(this.listContainer);
		}
	}
}
