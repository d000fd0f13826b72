/*
 * Lists the recordings of one group in a paged, swipe-to-delete list and reports how many were
 * deleted back to the host activity. Group id and recording type come from the arguments written
 * by newInstance, and onCreate also injects the repository and the Prefs instance that builds
 * request URLs. A single AuthorizedRequestTask registered in initTasks fetches each page:
 * onActivityCreated asks for the first one, and the scroll listener asks for the next near the end
 * of the list by following the next link of the last PvrResponse. Swipe deletes go through
 * sendRemoveRequest to the repository on an RxJava io thread, and their results update the adapter
 * on the main thread. Each deletion, by swipe or from the detail screen, raises deletedCount and
 * rewrites the activity result.
 */
package ch.sunrise.sunrisetv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.BaseSunriseActivity;
import ch.sunrise.sunrisetv.activities.DetailActivity;
import ch.sunrise.sunrisetv.adapters.RecordingRemovalAdapter;
import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;
import ch.sunrise.sunrisetv.model.Broadcast;
import ch.sunrise.sunrisetv.model.PvrDeleteAsset;
import ch.sunrise.sunrisetv.model.PvrResponse;
import ch.sunrise.sunrisetv.model.RecordingDeleteResponse;
import ch.sunrise.sunrisetv.model.RecordingType;
import ch.sunrise.sunrisetv.model.enums.PvrSortType;
import ch.sunrise.sunrisetv.model.interfaces.RecordingRemover;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.requests.AuthorizedRequestTask;
import ch.sunrise.sunrisetv.views.swipe.SwipeBackgroundDecoration;
import ch.sunrise.sunrisetv.views.swipe.SwipeToDeleteCallback;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;
import rx.android.schedulers.AndroidSchedulers;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public class RecordingGroupDetailFragment extends BaseContentFragment implements View.OnClickListener, RecordingRemover {

    /**
     * Filled by the injection in onCreate, so it is null until then.
     */
    NetStreamIdentityBrokerRepository recordingRepository;
    Prefs pvrRequestBuilder;


    private long groupId;

    private RecyclerView recyclerView;
    private RecordingRemovalAdapter adapter;
    private RecordingType recordingType;

    /**
     * Last page received; null means no page yet, so loadNextPage requests the first page and
     * onLoadSuccess clears the list.
     */
    private PvrResponse pvrResponse;
    /**
     * Number of items in the last page when it had a next link, else 0; the scroll listener loads
     * more only while this is positive.
     */
    private int pageSize;
    /**
     * Running count of deletions put into the activity result by returnResult.
     */
    private int deletedCount = 0;

    //  rx
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            super.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            // This is the span between first and last visible item, one less than the number
            // shown.
            int visibleItemCount = layoutManager.findLastVisibleItemPosition() - firstItem;

            int totalItemCount = recyclerView.getAdapter().getItemCount();


            // Example: first visible 10 and last 15 give a span of 5; with 18 items, 10 + 5 = 15 >
            // 18 - 5 = 13, so the next page loads. pageSize > 0 blocks repeat loads while a page
            // is pending or when no next link exists.
            if (pageSize > 0 && visibleItemCount > 0 && visibleItemCount < totalItemCount && firstItem + visibleItemCount > totalItemCount - visibleItemCount) {
                loadNextPage();
            }

        }

    };

    private void showPvrError() {
        ((BaseSunriseActivity) getActivity()).showErrorRes(R.string.pvr_status_error_light);
    }

    @Override
    public boolean isRemovingPossible() {
        // Removal is allowed when no request is running or a page has already been loaded.
        return !isLoading || pvrResponse != null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadNextPage();
    }

    private void loadNextPage() {
        // Zeroing pageSize stops the scroll listener from asking again until onLoadSuccess sets it
        // from the new page.
        pageSize = 0;

        // With this set, failed responses reach hideState, which shows the PVR error instead of
        // leaving the status area as the only feedback.
        showStatusOnError = true;
        if (pvrResponse == null) {
            String url = pvrRequestBuilder.buildPvrUrl(recordingType, PvrSortType.DEFAULT, true, groupId);
            callServiceForPath(true, PvrResponse.class, url);
        } else {
            // Later pages follow the server's next link; an empty link means the last page was
            // reached and nothing is requested.
            String nextUrl = pvrResponse.getNext();
            if (!TextUtils.isEmpty(nextUrl))
                callServiceForPath(true, PvrResponse.class, nextUrl);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {

            final long broadcastId;
            switch (requestCode) {
                // Request code 1041 is the one openDetail uses; a broadcast id of 0 means the
                // extra was missing and nothing is removed.
                case 1041:
                    broadcastId = data.getLongExtra("broadcast_id", 0);
                    boolean isDeleted = data.getBooleanExtra("deleted", false);

                    if (isDeleted && broadcastId != 0) {
                        adapter.removeByBroadcastId(broadcastId);
                        deletedCount++;
                        returnResult();
                    }
                    break;

            }
        }
    }

    /**
     * Each call replaces the activity result with the running totals, so the last call wins.
     */
    private void returnResult() {

        Intent data = new Intent();
        data.putExtra("group_id", groupId);
        data.putExtra("items_deleted", deletedCount);

        getActivity().setResult(Activity.RESULT_OK, data);
    }

    @Override
    protected void initTasks() {
        super.initTasks();
        // The only task of this fragment; loadNextPage selects it by PvrResponse.class and gives
        // it the page URL.
        addTask(new AuthorizedRequestTask(getActivity(), null, PvrResponse.class, this));
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with a Broadcast open the detail screen; other clicks are ignored.
        Broadcast broadcast = (Broadcast) v.getTag(R.id.tag_broadcast);
        if (broadcast != null) {
            openDetail(broadcast.getBroadcastId(), broadcast.getChannelId(), broadcast.isWasOttAvailable());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate, so initTasks, which super.onCreate calls, must not
        // use the injected fields.
        SunriseTvApplication.getAppComponent().inject(this);

        Bundle args = getArguments();
        groupId = args.getLong("RecordingGroupDetailFragment.plan_id");

        String typeText = args.getString("RecordingGroupDetailFragment.recording_type");
        // Enum.valueOf throws if the argument is missing or not a constant name, so newInstance
        // must receive a valid RecordingType name.
        recordingType = RecordingType.valueOf(typeText);
    }

    @Override
    public void onStop() {
        adapter.clearPending();
        // clear unsubscribes pending delete calls but keeps the CompositeSubscription usable, so
        // onNext cannot touch the adapter after stop while later deletes can still be added.
        subscriptions.clear();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The adapter already exists here because createContentView ran during super.onCreateView.
        SwipeToDeleteCallback swipeHandler = new SwipeToDeleteCallback(getActivity(), adapter, Collections.singletonList(0));

        android.support.v7.widget.helper.ItemTouchHelper touchHelper = new android.support.v7.widget.helper.ItemTouchHelper(swipeHandler);
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addItemDecoration(new SwipeBackgroundDecoration(getActivity()));

    }

    @Override
    public void sendRemoveRequest(Broadcast broadcast) {
        // The delete request is addressed by recording id, while the adapter later removes the
        // entry by the Broadcast object.
        String deleteUrl = pvrRequestBuilder.getPvrRecordingsBroadcastUrl(broadcast.getRecordingId());
        subscribeDelete(recordingRepository.deletePvrRecording(deleteUrl), broadcast);
        progressListener.showContent();

        // The deletion is counted as soon as the request is sent, not when the server confirms it.
        deletedCount++;
        returnResult();
    }

    /**
     * The argument keys must match those read in onCreate.
     */
    public static Fragment newInstance(String recordingType, long groupId) {
        Fragment rgdFrag = new RecordingGroupDetailFragment();

        Bundle args = new Bundle();
        args.putLong("RecordingGroupDetailFragment.plan_id", groupId);
        args.putString("RecordingGroupDetailFragment.recording_type", recordingType);
        rgdFrag.setArguments(args);


        return rgdFrag;
    }

    @Override
    protected void hideState(ResponseBase response) {
        showPvrError();
    }

    @Override
    protected void onLoadSuccess(ResponseBase response) {
        final boolean clearList = pvrResponse == null;

        // Stored before the success check, so the next page link always comes from the latest
        // response.
        pvrResponse = (PvrResponse) response;

        if (response.isRequestSuccess()) {
            if (pvrResponse.getBroadcasts() != null && !pvrResponse.getBroadcasts().isEmpty()) {

                // A page without a next link sets pageSize to 0 and ends paging; a page of 20 with
                // a next link sets 20.
                pageSize = TextUtils.isEmpty(pvrResponse.getNext()) ? 0 : pvrResponse.getBroadcasts().size();
                adapter.setRecordingType(RecordingType.RECORDED);
                adapter.updateSelection(false, true);

                // The first page replaces whatever the adapter held; later pages are appended.
                if (clearList) {
                    adapter.replaceBroadcasts((List) null);
                }
                adapter.addBroadcasts(pvrResponse.getBroadcasts());
                adapter.notifyDataSetChanged();

                return;
            }
        } else {
            // An empty but successful page shows nothing and leaves pageSize at 0, so paging
            // stops.
            showPvrError();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recording_group_detail, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recording_group_result_rv);
        // The scroll listener casts the layout manager to LinearLayoutManager, so it must stay
        // one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(scrollListener);

        adapter = new RecordingRemovalAdapter(getActivity(), true, this, this);
        recyclerView.setAdapter(adapter);

        return view;
    }


    private void openDetail(long broadcastId, String channelId, boolean ottAvailable) {

        Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
        detailIntent.putExtra("broadcast_id", broadcastId);
        detailIntent.putExtra("ott_available", ottAvailable);
        detailIntent.putExtra("channel_id", channelId);
        // Phones get a slide-in animation; both paths use request code 1041, which
        // onActivityResult handles.
        if (!isTablet) {
            startActivityForResult(detailIntent, 1041, ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.push_left_in, R.anim.push_left_out).toBundle());
        } else {
            startActivityForResult(detailIntent, 1041);
        }
    }

    private void subscribeDelete(Observable<Response<PvrDeleteAsset>> obs, final Broadcast broadcast) {
        subscriptions.add(
            obs.map((deleteResponse) -> {
                return new RecordingDeleteResponse(broadcast, deleteResponse);
            }).onErrorReturn((e) -> {
                return new RecordingDeleteResponse(broadcast, null);
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RecordingDeleteResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(RecordingDeleteResponse deleteResponse) {

                        Response<PvrDeleteAsset> response = deleteResponse.getResponse();
                        Broadcast broadcast = deleteResponse.getDeletedBroadcast();

                        PvrDeleteAsset deleteAsset = null;
                        // Results that come back after the view is gone leave the adapter alone;
                        // the progress listener is still updated below.
                        if (getView() != null) {

                            if (response != null && response.isSuccessful()) {
                                deleteAsset = response.body();
                            }

                            // Only a successful HTTP response whose body says it was deleted
                            // removes the item; anything else restores it and shows an error
                            // naming the title.
                            if (deleteAsset != null && deleteAsset.isDeleted()) {
                                // broadcast was deleted
                                adapter.removeBroadcast(broadcast);
                            } else {
                                // failed or whatever reason (display cancel hint)
                                adapter.cancelRemoval(broadcast);
                                ((BaseSunriseActivity) getActivity()).showErrorText(getString(R.string.swipe_delete_error, broadcast.getTitle()));
                            }
                        }

                        progressListener.hideContent();

                    }


                })
        );
    }

}
