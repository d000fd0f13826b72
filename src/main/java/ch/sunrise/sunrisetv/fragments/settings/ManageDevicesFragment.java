/*
 * A settings screen that lists the set-top boxes known from two sources. One is an authorized
 * request returning a JSON array of boxes; the other is XMPP presence and availability events that
 * arrive while the fragment is resumed. Both feed one selectedDevices set through addDevices, and
 * refreshSelection pushes that set to the adapter and sets the header text. Tapping a box either
 * notifies a parent listener in tablet mode or pushes a DeviceNameFragment onto the back stack.
 */
package ch.sunrise.sunrisetv.fragments.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.adapters.SetTopBoxAdapter;
import ch.sunrise.sunrisetv.fragments.BaseContentFragment;
import ch.sunrise.sunrisetv.fragments.DeviceNameFragment;
import ch.sunrise.sunrisetv.model.SetTopBox;
import ch.sunrise.sunrisetv.model.SetTopBoxList;
import ch.sunrise.sunrisetv.model.SetTopBoxPresence;
import ch.sunrise.sunrisetv.model.xmpp.DeviceState;
import ch.sunrise.sunrisetv.model.xmpp.StoppedState;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.requests.AuthorizedRequestTask;
import ch.sunrise.sunrisetv.requests.ApiRequestTask;
import ch.sunrise.sunrisetv.service.ServiceAccessor;
import ch.sunrise.sunrisetv.service.XmppService;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Fragment for set-top box management.
 */
public class ManageDevicesFragment extends BaseContentFragment
        implements XmppService.XmppListener, AdapterView.OnItemClickListener, Trackable {

	private final static String TAG5 = ManageDevicesFragment.class.getName();
	/**
	 * Maintains a list of all currently added STBs.
	 */
	private Set<SetTopBox> selectedDevices = new HashSet<SetTopBox>();
	/**
	 * All available STBs.
	 */
	private ArrayList<SetTopBox> devices = new ArrayList<SetTopBox>();
	/**
	 * Shows currently added STB.
	 */
	private ListView listView;
	/**
	 * Shown above listing.
	 */
	private TextView headerText;
	/**
	 * Listing adapter.
	 */
	private SetTopBoxAdapter adapter;
	/**
	 * Callback for tablet mode.
	 */
	private OnSetTopBoxSelectedListener listener;

	/**
	 * Hides app devices when set to true.
	 */
	private boolean hideAppDevices = true;

	/**
	 * Cast from the host activity in onAttach; it gives access to the XMPP service and takes this
	 * fragment as an XMPP listener.
	 */
	private ServiceAccessor callbacks; // just for register listener purposes

	public static ManageDevicesFragment newInstance() {
		return new ManageDevicesFragment();
	}

	private void refreshSelection() {
		// Data can arrive before onViewCreated has built the adapter; such updates are kept in the
		// set and shown by a later refresh.
		if (adapter != null) {
			adapter.replaceItems(selectedDevices);

			if (selectedDevices.isEmpty()) {
				headerText.setText(R.string.settings_manage_emptydevicelist);
			} else {
				headerText.setText(R.string.manage_devices_headline);
			}
		}
	}

	private boolean isAppDevice(String mac) {
		// Lowercases with Locale.US so the prefix test does not change with the device locale;
		// "APP_1234" counts as an app device.
		return mac.toLowerCase(Locale.US).startsWith("app_");
	}

	@Override
	protected void initTasks() {
		super.initTasks();

		// The endpoint URL comes from Prefs, and the response format is set to a JSON array so the
		// body parses as a SetTopBoxList.
		ApiRequestTask requestTask = new AuthorizedRequestTask<SetTopBoxList>(
				getActivity(),
				Prefs.requireInstance().getSetTopBoxesEndpointUrlNullable(),
				SetTopBoxList.class,
				this);
		requestTask.setResponseFormat(CellularBackend.ResultFormat.JSON_ARRAY);

		addTask(requestTask);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings_detail_list, container, false);
	}

	@Override
	protected void onLoadSuccess(ResponseBase responseBase) {
		if (responseBase == null || !(responseBase instanceof SetTopBoxList)) {
			Log.e(TAG5, "Dataset not instance of " + SetTopBoxList.class.getName() + " or null");
			return;
		}

		final SetTopBoxList list = (SetTopBoxList) responseBase;

		// initial load or reload
		devices.clear();
		// devices is replaced with the fresh response each time, so boxes dropped on the server
		// leave this list.
		devices.addAll(list.getSetTopBoxes());

		// added devices
		for (int i = 0; i < devices.size(); i++) {
			SetTopBox stb = devices.get(i);

			// Copies the server name onto the selected entry equal to it. This is needed because
			// HashSet.addAll below keeps the existing equal element and would otherwise keep its
			// old name, such as the default name given to XMPP-created entries.
			for (SetTopBox adapterStb : selectedDevices) {
				if (adapterStb.equals(stb)) {
					adapterStb.setName(stb.getName());
				}
			}
		}

		addDevices(devices);
	}

	@Override
	protected void hideState(ResponseBase responseBase) {

	}

	@Override
	public String getTrackablePageName() {
		return "Manage_Devices";
	}

	/* XmppListener */

	@Override
	public void onReady() {
	}

	@Override
	public void onConnectionChanged(boolean connected) {
		// Presence is requested whatever the value of connected.
		callbacks.getService().requestPresence();
	}

	@Override
	public void onStbPower(boolean isOn) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The header is inflated with listView as parent only for layout params; it must be added
		// before setAdapter on the next lines.
		final View headerView = inflater.inflate(R.layout.settings_selection_header, listView, false);
		headerText = (TextView) headerView.findViewById(R.id.tv_header_text);
		headerText.setText(R.string.manage_devices_headline);

		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);

		// Starts the server load after the list and header exist.
		loadContent(true);

		((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackScreen(getTrackablePageName());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host activity that is not a ServiceAccessor fails at attach with a clear message.
			this.callbacks = (ServiceAccessor) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement " + ServiceAccessor.class.getSimpleName());
		}

		// needs to observe STB selection for tablets
		if (getResources().getBoolean(R.bool.is_tablet)) {
			try {
				this.listener = (OnSetTopBoxSelectedListener) getParentFragment();
			} catch (ClassCastException e) {
				throw new ClassCastException(getParentFragment().toString() + " must implement " + OnSetTopBoxSelectedListener.class.getSimpleName());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final SetTopBox item = (SetTopBox) parent.getItemAtPosition(position);
		// Taps on the header row give no SetTopBox and are ignored.
		if (item == null) {
			return;
		}

		// In tablet mode the listener decides what to show; otherwise the device name screen
		// replaces base_content_frame, with back-stack navigation and slide animations.
		if (isTablet) {
			// notify listener to allow master detail state
			if (listener != null) {
				listener.onSetTopBoxSelected(item);
			}
		} else {
			// obtain fragment and add to backstack for back button navigation
			final DeviceNameFragment fragment = (DeviceNameFragment) DeviceNameFragment.newInstance(item.getMacAddress(), item.getName());
			final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
			transaction.addToBackStack(null);
			transaction.replace(R.id.base_content_frame, fragment);
			transaction.commit();
		}
	}

	@Override
	public void onPause() {
		// Unregistered here and registered in onResume, so XMPP callbacks reach the fragment only
		// while it is resumed.
		this.callbacks.removeListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.callbacks.addListener(this);

		// Starts each resume from an empty set, which the server load and XMPP events then fill
		// again.
		selectedDevices.clear();

		loadContent(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter starts from a copy of the current set; later changes reach it through
		// replaceItems.
		adapter = new SetTopBoxAdapter(getActivity(), new ArrayList<>(selectedDevices));

		listView = (ListView) view.findViewById(R.id.settings_detail_lv);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Adds the device when it becomes available and removes it otherwise.
	 * Hidden app devices are ignored without refreshing the listing.
	 *
	 * @param macAddress String
	 * @param isAvailable boolean
	 */
	@Override
	public void onDeviceAvailability(String macAddress, boolean isAvailable) {
		// The box is built with the default name. Removal finds the stored entry only when
		// SetTopBox.equals matches this new one to it.
		SetTopBox stb = new SetTopBox(macAddress, getResources().getString(R.string.settings_default_device_name));

		if (isAvailable) {
			// Hidden app devices return before refreshSelection, so the listing is not redrawn for
			// them.
			if (hideAppDevices && isAppDevice(macAddress)) {
				return;
			}
			selectedDevices.add(stb);
		} else {
			selectedDevices.remove(stb);
		}

		refreshSelection();
	}

	@Override
	public void onStopped(String macAddress, StoppedState state) {
	}

	/**
	 * Adds a device for every received presence, skipping hidden app devices.
	 *
	 * @param presences List<SetTopBoxPresence>
	 */
	@Override
	public void onPresence(List<SetTopBoxPresence> presences) {
		List<SetTopBox> boxes = new ArrayList<>();

		// Each presence becomes a box with the default name; for boxes already in the set,
		// addDevices keeps the entry already stored.
		for (SetTopBoxPresence std : presences) {
			String mac = std.getMacAddress();

			if (hideAppDevices && isAppDevice(mac)) {
				continue;
			}

			boxes.add(new SetTopBox(mac, getResources().getString(R.string.settings_default_device_name)));
		}

		addDevices(boxes);
	}

	/**
	 * Adds the given STBs to the selection and refreshes the listing.
	 */
	private void addDevices(List<SetTopBox> boxes) {
		// always add stb box to set
		selectedDevices.addAll(boxes);
		// The set itself removes duplicates, so the same box from the server and from XMPP is
		// listed once.
		refreshSelection();
	}

	@Override
	public void onDeviceState(String macAddress, DeviceState state) {
		// device control state has changed, hence request current presence state again
		callbacks.getService().requestPresence();
	}

	@Override
	public void onDisconnected() {

	}

	// -- Listener

	/**
	 * Listener that is called when a SetTopBox is selected.
	 */
	public interface OnSetTopBoxSelectedListener {

		/**
		 * Called with the tapped box when the fragment runs in tablet mode.
		 */
		void onSetTopBoxSelected(SetTopBox box);
	}
}
