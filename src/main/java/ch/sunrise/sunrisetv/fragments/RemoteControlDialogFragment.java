/*
 * Dialog that lists set-top boxes the user can pick for remote control. It merges a box list
 * fetched over HTTP with availability reported by the XMPP service, all kept in setTopBoxes keyed
 * by MAC address. A connection change fetches the list. onResult merges it, then requests
 * presence, or loads the XMPP page and sets connectionRequested so that onReady requests presence
 * later. onPresence and onDeviceAvailability mark boxes online or offline, and every change goes
 * through refreshDeviceList, which rebuilds the adapter and checks the row of the service's
 * current box. XMPP callbacks arrive only between onResume and onPause, while the listener is
 * registered.
 */
package ch.sunrise.sunrisetv.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.adapters.SetTopBoxAdapter2;
import ch.sunrise.sunrisetv.model.SetTopBox;
import ch.sunrise.sunrisetv.model.SetTopBoxList;
import ch.sunrise.sunrisetv.model.SetTopBoxPresence;
import ch.sunrise.sunrisetv.model.xmpp.DeviceState;
import ch.sunrise.sunrisetv.model.xmpp.StoppedState;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.requests.AuthorizedRequestTask;
import ch.sunrise.sunrisetv.service.ServiceAccessor;
import ch.sunrise.sunrisetv.service.XmppService;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.response.ResponseBase;

import callbacks.ResponseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RemoteControlDialogFragment extends BlurDialogFragment
        implements XmppService.XmppListener, ResponseCallback<ResponseBase>, AdapterView.OnItemClickListener {

    private static final String TAG = RemoteControlDialogFragment.class.getSimpleName();

    /**
     * Name given to boxes known only from XMPP events; read from resources in onCreate.
     */
    private String defaultDeviceName;

    private ListView deviceList;
    private ServiceAccessor xmppServiceHost;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Shared by the HTTP result and the XMPP callbacks; created in onCreate and emptied in
     * onActivityCreated.
     */
    private ArrayMap<String, SetTopBox> setTopBoxes;
    private SetTopBoxAdapter2 deviceAdapter;
    private View footerView;

    /**
     * Last availability reported by onDeviceAvailability; read by setDeviceOnline and by the
     * delayed five-second check.
     */
    private boolean deviceOnline;
    /**
     * Ensures the progress footer is removed only once, on the first availability event.
     */
    private boolean footerRemoved;
    /**
     * Set when a row is picked, so onDismiss does not disconnect the service.
     */
    private boolean boxSelected;
    private boolean connectedToStb;
    /**
     * Set when the box list arrives before XMPP is connected; onReady then requests presence.
     */
    private boolean connectionRequested;

    /**
     * Runs the delayed offline check on the thread that created the fragment.
     */
    private Handler handler = new Handler();

    public RemoteControlDialogFragment() {
    }

    private void clearDevices() {
        setTopBoxes.clear();
        refreshDeviceList();
    }

    /**
     * Replaces the adapter's items with the map values, then checks the one row whose MAC equals
     * the service's box id. When there is no service, "empty_box_mac" is used instead. Header and
     * footer positions return null items and stay unchecked.
     */
    private synchronized void refreshDeviceList() {
        if (deviceAdapter != null) {
            String boxId = xmppServiceHost.getService() != null ? xmppServiceHost.getService().getBoxId() : "empty_box_mac";
            deviceAdapter.replaceItems(setTopBoxes.values());
            for (int index = 0; index < deviceList.getCount(); index++) {
                SetTopBox setTopBox = (SetTopBox) deviceList.getItemAtPosition(index);
                deviceList.setItemChecked(index, (setTopBox != null && setTopBox.getMacAddress().equals(boxId)));
            }
        }
    }

    private boolean isAppDevice(String boxId) {
        // Ids starting with "app_" in any letter case are skipped by onDeviceAvailability and
        // onPresence.
        return boxId.toLowerCase(Locale.US).startsWith("app_");
    }

    /**
     * Applies the deviceOnline field, not a parameter. It does nothing once the fragment is
     * detached, for example when the delayed check runs after a dismissal.
     */
    private void setDeviceOnline(String boxId) {
        if (isAdded()) {
            if (setTopBoxes.containsKey(boxId)) {
                setTopBoxes.get(boxId).setIsOnline(deviceOnline);
            } else {
                SetTopBox setTopBox = new SetTopBox(boxId, defaultDeviceName, deviceOnline);
                setTopBoxes.put(boxId, setTopBox);
            }

            refreshDeviceList();
        }
    }

    public static RemoteControlDialogFragment newInstance(boolean connectedToStb) {
        Bundle args = new Bundle();
        args.putBoolean("ch.sunrise.sunrisetv.IS_CONNECTED_TO_STB", connectedToStb);

        RemoteControlDialogFragment fragment = new RemoteControlDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // Runs on every connection change, whether connected or not; the parsed list arrives in
        // onResult.
        AuthorizedRequestTask setTopBoxesTask = new AuthorizedRequestTask<>(getActivity(),
                Prefs.requireInstance().getSetTopBoxesEndpointUrlNullable(), SetTopBoxList.class, this);
        setTopBoxesTask.setResponseFormat(CellularBackend.ResultFormat.JSON_ARRAY);
        setTopBoxesTask.execute2(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter already exists here, so the emptied map also empties the visible list.
        clearDevices();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            xmppServiceHost = (ServiceAccessor) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement " + ServiceAccessor.class.getSimpleName());
        }

        try {
            dismissListener = (DialogInterface.OnDismissListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement " + DialogInterface.OnDismissListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        defaultDeviceName = getResources().getString(R.string.settings_default_device_name);
        setTopBoxes = new ArrayMap<>();

        // When true, dismissing without a pick keeps the XMPP connection.
        connectedToStb = getArguments().getBoolean("ch.sunrise.sunrisetv.IS_CONNECTED_TO_STB");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dialog_remote_control, container, false);

        deviceAdapter = new SetTopBoxAdapter2(getActivity(), new ArrayList<>(setTopBoxes.values()));

        deviceList = (ListView) view.findViewById(R.id.remote_control_device_list);

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_remote_control_header, deviceList, false);
        deviceList.addHeaderView(headerView, null, false);

        // The footer holds a progress bar tinted white; it stays until the first device
        // availability event.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_remote_control_footer, deviceList, false);
        ProgressBar progressIndicator = (ProgressBar) footerView.findViewById(R.id.progress_indicator);
        progressIndicator.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_IN
        );
        deviceList.addFooterView(footerView);

        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(this);
        // Single choice, so refreshDeviceList's checked state marks at most one row.
        deviceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        ImageButton cancel = (ImageButton) view.findViewById(R.id.remote_control_cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Disconnects only if the user picked no box and the dialog was not opened while already
        // connected to a box.
        if (!boxSelected && !connectedToStb) {
            xmppServiceHost.getService().disconnect();
        }

        if (dismissListener != null)
            dismissListener.onDismiss(dialog);

        super.onDismiss(dialog);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Header and footer rows yield null here and are ignored.
        SetTopBox setTopBox = (SetTopBox) parent.getItemAtPosition(position);
        if (setTopBox != null) {
            xmppServiceHost.getService().connectUser(setTopBox.getMacAddress());
            boxSelected = true;
            dismiss();
        }
    }

    @Override
    public void onPause() {
        xmppServiceHost.removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with removeListener in onPause, so callbacks arrive only while the dialog is
        // resumed.
        xmppServiceHost.addListener(this);
    }

    @Override
    public void onReady() {
        if (!xmppServiceHost.getService().isBoxPaired()) {
            // Uses the same id that refreshDeviceList falls back to when there is no service.
            xmppServiceHost.getService().connectUser("empty_box_mac");
        }
        if (connectionRequested) {
            // Runs only if onResult found XMPP disconnected earlier.
            xmppServiceHost.getService().requestPresence();
        }
    }

    @Override
    public void onDisconnected() {
        // do nothing
    }

    @Override
    public void onStbPower(final boolean powerState) {
        // do nothing
    }

    @Override
    public void onDeviceState(final String boxMac, final DeviceState deviceState) {
        // do nothing
    }

    @Override
    public void onStopped(String boxMac, StoppedState stoppedState) {
        // do nothing
    }

    @Override
    public void onResult(final ResponseBase response) {
        if (response != null) {
            if (response instanceof SetTopBoxList) {
                List<SetTopBox> setTopBoxList = ((SetTopBoxList) response).getSetTopBoxes();
                if (setTopBoxList != null) {
                    for (SetTopBox setTopBox : setTopBoxList) {
                        String boxId = setTopBox.getMacAddress();
                        // Boxes already known keep their online state and only take the fetched
                        // name; new boxes are added as returned.
                        if (setTopBoxes.containsKey(boxId)) {
                            setTopBoxes.get(boxId).setName(setTopBox.getName());
                        } else {
                            setTopBoxes.put(boxId, setTopBox);
                        }
                    }

                    refreshDeviceList();
                }

            }
        }

        // Presence is requested even when the response is null or is not a SetTopBoxList.
        XmppService xmppService = xmppServiceHost.getService();
        if (xmppService.isConnected()) {
            xmppService.requestPresence();
        } else {
            connectionRequested = true;

            xmppService.loadXmppPage();
        }
    }

    @Override
    public void onDeviceAvailability(final String boxId, final boolean isAvailable) {

        if (isAppDevice(boxId)) return;

        deviceOnline = isAvailable;
        if (!footerRemoved) {
            // Removes the loading footer on the first availability event for a non-app device.
            deviceList.removeFooterView(footerView);
            footerRemoved = true;
        }
        if (isAvailable) {
            Log.d(RemoteControlDialogFragment.TAG, "onDeviceAvailabilityChanged: true");
            setDeviceOnline(boxId);
        } else {
            Log.d(RemoteControlDialogFragment.TAG, "onDeviceAvailabilityChanged: false - waiting 5 seconds");
            // After 5000 ms, setDeviceOnline runs only if no later event has set deviceOnline back
            // to true. It then writes the current deviceOnline value to the box.
            handler.postDelayed(() -> {
                if (!deviceOnline) {
                    Log.d(RemoteControlDialogFragment.TAG, "5000 millis later: XMPP seems not connected!");
                    setDeviceOnline(boxId);
                } else {
                    Log.d(RemoteControlDialogFragment.TAG, "5000 millis later: XMPP has reconnected automatically");
                }
            }, 5000L);
        }

        SetTopBox setTopBox = new SetTopBox(boxId, defaultDeviceName, isAvailable);
        // The map entry also takes isAvailable right away, whichever branch ran above.
        if (setTopBoxes.containsKey(boxId)) {
            setTopBoxes.get(boxId).setIsOnline(isAvailable);
        } else {
            setTopBoxes.put(boxId, setTopBox);
        }

        refreshDeviceList();
    }

    @Override
    public void onPresence(final List<SetTopBoxPresence> presences) {
        // Every listed box that is not an app device is marked online; boxes missing from the list
        // keep their current state.
        for (SetTopBoxPresence presence : presences) {
            String boxId = presence.getMacAddress();

            if (isAppDevice(boxId)) continue;

            if (setTopBoxes.containsKey(boxId)) {
                setTopBoxes.get(boxId).setIsOnline(true);
            } else {
                SetTopBox setTopBox = new SetTopBox(boxId, defaultDeviceName, true);
                setTopBoxes.put(boxId, setTopBox);
            }

        }
        refreshDeviceList();
    }

}
