/*
 * Lets the user rename a set-top box, given by MAC address and current name, by picking one of
 * four preset room names or typing a custom one; it also lets the user remove the box. Selection
 * is held in two places that are kept exclusive: selectedChoiceIndex for a preset row and the
 * checked state of the custom footer row. initTasks prepares a POST task with a JSON content type
 * to the set-top-box endpoint. saveBoxName sends the chosen name as a Gson-serialized
 * SetTopBoxRequest through callServiceFull, while deleteBox sends a DELETE to the same endpoint
 * plus the MAC. The custom field shows a placeholder string that is cleared on focus and restored
 * when the field is left empty.
 */
package ch.sunrise.sunrisetv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.adapters.ChoiceAdapter;
import ch.sunrise.sunrisetv.model.SetTopBox;
import ch.sunrise.sunrisetv.model.manual.ChoiceItem;
import ch.sunrise.sunrisetv.model.request.SetTopBoxRequest;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.ViewUtils;
import ch.sunrise.sunrisetv.requests.AuthorizedRequestTask;
import ch.sunrise.sunrisetv.requests.RequestHeaders;
import ch.sunrise.sunrisetv.views.CheckableLinearLayout;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.response.ResponseBase;

public class DeviceNameFragment extends BaseContentFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String EXTRA_BOX_MAC = "DeviceNameFragment.EXTRA_BOX_MAC";
    private static final String EXTRA_BOX_NAME = "DeviceNameFragment.EXTRA_BOX_NAME";

    private ChoiceAdapter choiceAdapter;
    private ListView listView;
    private String boxMac;
    private String boxName;

    private CheckableLinearLayout customChoiceRow;
    private EditText customNameEdit;
    /**
     * -1 when no preset is chosen; otherwise the adapter position of the chosen preset.
     */
    private int selectedChoiceIndex = -1;

    public static Fragment newInstance(String boxMac, String boxName) {
        Fragment f = new DeviceNameFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_BOX_MAC, boxMac);
        args.putString(EXTRA_BOX_NAME, boxName);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Base-class flags are set here, before the base class starts any work for this screen.
        initTask = false;
        showStatusOnError = true;
        cacheEnabled = false;

        // Without arguments, boxMac and boxName stay null.
        if (getArguments() != null) {
            boxMac = getArguments().getString(EXTRA_BOX_MAC);
            boxName = getArguments().getString(EXTRA_BOX_NAME);
        }
    }

    @Override
    protected void initTasks() {
        super.initTasks();

        // POSTs to the set-top-box endpoint with a JSON content type; saveBoxName supplies the
        // body.
        AuthorizedRequestTask task = new AuthorizedRequestTask<SetTopBox>(getActivity(), Prefs.requireInstance().getSetTopBoxesEndpointUrlNullable(), SetTopBox.class, this);
        task.setMethod(CellularBackend.HttpMethod.POST);

        RequestHeaders headers = new RequestHeaders();
        headers.withJsonContentType();
        task.addHeaders(headers.getHeaders());

        tasks.add(task);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_name, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.device_name_listview_name);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        choiceAdapter = new ChoiceAdapter(getActivity(), R.layout.item_choice_customise, createChoiceItems());

        // The footer holds the custom-name row and the save and remove buttons. It is added before
        // setAdapter so the ListView shows it.
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.fragment_device_name_footer, listView, false);
        listView.addFooterView(footerView);

        listView.setAdapter(choiceAdapter);
        listView.setOnItemClickListener(this);

        TextView removeBtn = (TextView) footerView.findViewById(R.id.device_name_footer_remove_btn);
        removeBtn.setOnClickListener(this);

        TextView saveBtn = (TextView) footerView.findViewById(R.id.device_name_footer_save_btn);
        saveBtn.setOnClickListener(this);

        TextView customNameLabel = (TextView) footerView.findViewById(R.id.item_choice_name);
        customNameLabel.setText(getString(R.string.pairing_name_userdefined));

        customNameEdit = (EditText) view.findViewById(R.id.item_choice_custom);
        customNameEdit.setText(getString(R.string.pairing_name_userdefined_default));
        customNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field selects the custom name and drops any preset choice. The
                // placeholder is cleared so the user types into an empty field, while a name
                // already typed is kept.
                if (hasFocus) {
                    selectedChoiceIndex = -1;
                    listView.clearChoices();
                    listView.requestLayout();

                    if (customNameEdit.getText().toString().equals(getString(R.string.pairing_name_userdefined_default))) {
                        customNameEdit.setText("");
                    }

                    customChoiceRow.setChecked(true);
                }
            }
        });
        customNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Treats search, done, or an Enter key press without Shift as finishing the edit.
                // Returning true consumes the event, and false lets other actions through.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) &&
                                (event == null || !event.isShiftPressed())) {
                    customNameEdit.clearFocus();
                    ViewUtils.hideKeyboard(customNameEdit);

                    // An emptied field gets the placeholder back.
                    if (TextUtils.isEmpty(customNameEdit.getText())) {
                        customNameEdit.setText(getString(R.string.pairing_name_userdefined_default));
                    }

                    return true;
                }
                return false;
            }
        });

        customChoiceRow = (CheckableLinearLayout) footerView.findViewById(R.id.item_choice_container);
        customChoiceRow.setOnClickListener(this);

        // Runs after the first layout, when the list rows exist, to preselect the box's current
        // name.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean useCustomName = true;
                for (int i = 0; i < choiceAdapter.getCount(); i++) {
                    ChoiceItem choice = choiceAdapter.getItem(i);
                    // Example: if boxName equals the bedroom preset, that row is checked and the
                    // custom field keeps its placeholder. A name matching no preset is written
                    // into the custom field, which is checked instead.
                    String choiceName = choice.isCustomName() ? choice.getCustomName() : choice.getName();
                    if (choiceName.equals(boxName)) {
                        useCustomName = false;
                        // getChildAt counts only rows that have views, and row is null when the
                        // item has no view yet; in that case nothing is checked.
                        CheckableLinearLayout row = (CheckableLinearLayout) listView.getChildAt(i - listView.getHeaderViewsCount());
                        if (row != null) {
                            row.setChecked(true);
                        }
                    }
                }

                if (useCustomName) {
                    customNameEdit.setText(boxName);
                    customChoiceRow.setChecked(true);
                }

                // the initial selection is only needed once, so the listener removes itself
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Choosing a preset unchecks the custom row, restores the placeholder if the field is
        // empty and closes the keyboard.
        selectedChoiceIndex = position;
        if (customChoiceRow.isChecked()) {
            if (TextUtils.isEmpty(customNameEdit.getText())) {
                customNameEdit.setText(getString(R.string.pairing_name_userdefined_default));
            }
            customChoiceRow.setChecked(false);
            ViewUtils.hideKeyboard(customNameEdit);
            customNameEdit.clearFocus();
        }
    }

    /**
     * Same steps as the focus listener, plus focusing the field, showing the keyboard and moving
     * the cursor to the end of any typed text.
     */
    private void selectCustomName() {
        selectedChoiceIndex = -1;
        listView.clearChoices();
        listView.requestLayout();

        if (customNameEdit.getText().toString().equals(getString(R.string.pairing_name_userdefined_default))) {
            customNameEdit.setText("");
        }

        customChoiceRow.setChecked(true);
        customNameEdit.requestFocus();
        ViewUtils.showKeyboard(customNameEdit);
        ViewUtils.moveCursorToEnd(customNameEdit);
    }

    /**
     * This order fixes the adapter positions stored in selectedChoiceIndex; none of the four items
     * is a custom name.
     */
    private ChoiceItem[] createChoiceItems() {
        ChoiceItem conf1 = new ChoiceItem(getString(R.string.pairing_name_livingroom), false);
        ChoiceItem conf2 = new ChoiceItem(getString(R.string.pairing_name_bedroom), false);
        ChoiceItem conf3 = new ChoiceItem(getString(R.string.pairing_name_office), false);
        ChoiceItem conf4 = new ChoiceItem(getString(R.string.pairing_name_nursery), false);

        return new ChoiceItem[]{conf1, conf2, conf3, conf4};
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the soft keyboard from staying open after the screen leaves.
        ViewUtils.hideKeyboard(customNameEdit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_name_footer_save_btn:
                saveBoxName();
                break;

            case R.id.device_name_footer_remove_btn:
                deleteBox();
                break;

            case R.id.item_choice_container:
                selectCustomName();
                break;
        }
    }

    private void deleteBox() {
        // The box is addressed by appending its MAC to the endpoint URL as a path segment.
        String urlString = Prefs.requireInstance().getSetTopBoxesEndpointUrl() + "/" + boxMac;

        AuthorizedRequestTask request = new AuthorizedRequestTask<SetTopBox>(getActivity(), urlString, SetTopBox.class, DeviceNameFragment.this);
        request.setMethod(CellularBackend.HttpMethod.DELETE);
        request.setResponseFormat(CellularBackend.ResultFormat.ORIGINAL_STREAM);
        // The response is requested as the raw stream. The screen closes right after starting the
        // request, without waiting for its result.
        request.execute2(true);

        getActivity().onBackPressed();
    }

    public void saveBoxName() {
        // A checked custom row takes priority. Otherwise a preset is used only if one was clicked,
        // and the name stays null when neither applies.
        String newName = null;
        if (customChoiceRow.isChecked()) {
            newName = customNameEdit.getText().toString();
        } else {
            if (selectedChoiceIndex != -1) {
                ChoiceItem selectedChoice = choiceAdapter.getItem(selectedChoiceIndex);
                newName = selectedChoice.isCustomName() ? selectedChoice.getCustomName() : selectedChoice.getName();
            }
        }

        // An empty or missing name sends nothing and shakes the list as feedback.
        if (!TextUtils.isEmpty(newName)) {
            SetTopBoxRequest request = new SetTopBoxRequest(boxMac, newName);
            String data = new Gson().toJson(request);
            callServiceFull(true, SetTopBox.class, null, data, CellularBackend.ContentType.JSON);
        } else {
            ViewUtils.shake(listView);
        }
    }

    /**
     * A successful save changes nothing on screen.
     */
    @Override
    protected void onLoadSuccess(ResponseBase result) {
    }

    @Override
    protected void hideState(ResponseBase result) {
        // On failure the content is shown again and the list shakes.
        showContent();
        ViewUtils.shake(listView);
    }


}
