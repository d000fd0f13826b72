/*
 * Shows the downloads screen through a presenter taken from the app component. The presenter is
 * attached in onStart and detached in onStop. It calls back with the full list, with single state
 * changes or with removals, and reloads go through onReload. An inner adapter keeps its own copy
 * of the list and updates rows in place by broadcast ID. When a state arrives for a download the
 * adapter does not hold, it asks the presenter for a fresh list. Tapping a row opens
 * DetailActivity with the broadcast and channel IDs, and each row's delete button asks the
 * presenter to delete that download.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.DetailActivity;
import ch.sunrise.sunrisetv.activities.NavigationActivity;
import ch.sunrise.sunrisetv.model.recording.BroadcastDownloadInfo;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.ui.download.DownloadPresenter;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The Download2Go screen: lists the downloaded and downloading broadcasts with their state, opens the
 * detail screen of a download (which plays it from the device) and deletes downloads.
 */
public class DownloadsFragment extends BaseContentFragment implements DownloadPresenter.DownloadView,
        AdapterView.OnItemClickListener, BaseContentFragment.ReloadListener, Trackable {

    private DownloadPresenter presenter;
    private DownloadListAdapter adapter;
    private ListView listView;
    private View emptyView;

    public static DownloadsFragment newInstance() {
        return new DownloadsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = SunriseTvApplication.getAppComponent().getDownloadPresenter();
        // Registers this fragment as the target of the base class's reload requests.
        setReloadListener(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloads, container, false);

        adapter = new DownloadListAdapter(inflater);
        listView = (ListView) view.findViewById(R.id.downloads_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyView = view.findViewById(R.id.downloads_empty_tv);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackScreen(getTrackablePageName());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attached in onStart and detached in onStop, so each attach is paired with one detach
        // across start and stop cycles.
        presenter.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof NavigationActivity) {
            ((NavigationActivity) getActivity()).setToolbarTitle(R.string.navigation_download2go);
        }
    }

    @Override
    public void onStop() {
        // Detached before super.onStop, mirroring onStart, where attaching comes after
        // super.onStart.
        presenter.detachView();
        super.onStop();
    }

    @Override
    public void onReload() {
        // showContent is called first, so the list area is shown again while the presenter loads.
        showContent();
        presenter.loadDownloads();
    }

    @Override
    public void showDownloads(List<BroadcastDownloadInfo> downloads) {
        showContent();
        // The new list fully replaces the adapter's content. Then either the empty text or the
        // list is shown, depending on the count.
        adapter.setDownloads(downloads);
        updateEmptyState();
    }

    @Override
    public void showDownloadState(DownloadState downloadState) {
        // A DOWNLOAD_DELETED state removes the row whose broadcast ID equals the state's download
        // ID. Any other state updates that row in place.
        if (downloadState.getCase() == DownloadState.Case.DOWNLOAD_DELETED) {
            showDownloadRemoved(downloadState.getDownloadId());
        } else if (!adapter.updateState(downloadState)) {
            // a download that is not listed yet: read the list again
            presenter.loadDownloads();
        }
    }

    @Override
    public void showDownloadRemoved(long broadcastId) {
        // Only the first row with this broadcast ID is removed, and nothing happens when none
        // matches. The empty state is refreshed either way.
        adapter.remove(broadcastId);
        updateEmptyState();
    }

    @Override
    public void showLoadError() {
        showGeneralError();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BroadcastDownloadInfo download = adapter.getItem(position);
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        // DetailActivity receives the IDs under these extra keys. ott_available is computed now
        // from the channel ID, not stored with the download.
        intent.putExtra("broadcast_id", download.getBroadcastId());
        intent.putExtra("channel_id", download.getChannelId());
        intent.putExtra("ott_available", SunriseTvApplication.isOttAvailable(getActivity(), download.getChannelId()));
        startActivity(intent);
    }

    @Override
    protected void hideState(ResponseBase response) {
    }

    @Override
    protected void onLoadSuccess(ResponseBase response) {
    }

    @Override
    public String getTrackablePageName() {
        return "Download2Go";
    }

    private void updateEmptyState() {
        // The list and the empty text are mutually exclusive: with 0 downloads only the empty text
        // is visible, otherwise only the list.
        boolean empty = adapter.getCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private class DownloadListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        /**
         * The adapter's own list. setDownloads copies into it, so the list passed in is never held
         * here.
         */
        private final List<BroadcastDownloadInfo> downloads = new ArrayList<>();

        DownloadListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setDownloads(List<BroadcastDownloadInfo> newDownloads) {
            downloads.clear();
            // A null list leaves the adapter empty, which updateEmptyState then shows as the empty
            // text.
            if (newDownloads != null) {
                downloads.addAll(newDownloads);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns whether a row with the state's download ID was found. Only the first match is
         * updated, by storing the state on the listed item itself. A false result makes
         * showDownloadState reload the list.
         */
        boolean updateState(DownloadState state) {
            for (BroadcastDownloadInfo download : downloads) {
                if (download.getBroadcastId() == state.getDownloadId()) {
                    download.setDownloadState(state);
                    notifyDataSetChanged();
                    return true;
                }
            }
            return false;
        }

        void remove(long broadcastId) {
            for (int i = 0; i < downloads.size(); i++) {
                if (downloads.get(i).getBroadcastId() == broadcastId) {
                    downloads.remove(i);
                    notifyDataSetChanged();
                    return;
                }
            }
        }

        @Override
        public int getCount() {
            return downloads.size();
        }

        @Override
        public BroadcastDownloadInfo getItem(int position) {
            return downloads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Broadcast IDs serve as the row IDs.
            return downloads.get(position).getBroadcastId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // Rows are recycled through convertView, so every view in the row is set below on each
            // call. This includes the delete listener, which captures the download at the current
            // position.
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.item_download, parent, false);
            }

            final BroadcastDownloadInfo download = getItem(position);
            DownloadState state = download.getDownloadState();

            ((TextView) itemView.findViewById(R.id.item_download_title_tv)).setText(download.getTitle());
            ((TextView) itemView.findViewById(R.id.item_download_channel_tv)).setText(download.getChannelName());
            ((TextView) itemView.findViewById(R.id.item_download_state_tv))
                    .setText(DownloadState.getReadableStateMessage(getActivity(), state));

            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.item_download_pb);
            // The bar shows only while the state is DOWNLOADING, scaled against
            // DownloadState.MAX_PROGRESS. A null state hides it and sets the progress to 0.
            boolean downloading = state != null && state.getCase() == DownloadState.Case.DOWNLOADING;
            progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
            progressBar.setMax(DownloadState.MAX_PROGRESS);
            progressBar.setProgress(state != null ? state.getProgress() : 0);

            itemView.findViewById(R.id.item_download_delete_btn)
                    .setOnClickListener(v -> presenter.deleteDownload(download.getBroadcastId()));

            return itemView;
        }
    }
}
