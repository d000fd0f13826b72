/*
 * Lists recordings through view-type delegates and removes them with a three-second undo window. A
 * swipe adds the broadcast id to pendingRemovals, redraws the row and posts a runnable on the
 * handler. When the runnable runs, it asks the RecordingRemover to delete the recording; an undo
 * click before then cancels it and redraws the row. The delegates get this adapter as their
 * SwipeListener and call isPendingRemoval and canDelete for their rows. Replacing the list drops
 * every pending removal, and the remove and reduce methods let the caller drop or shrink rows
 * afterwards.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.os.Handler;
import android.util.LongSparseArray;
import android.view.View;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.adapters.recording.GroupRecordingAdapter;
import ch.sunrise.sunrisetv.adapters.recording.QuotaHeaderAdapter;
import ch.sunrise.sunrisetv.adapters.recording.SingleRecordingAdapter;
import ch.sunrise.sunrisetv.adapters.recording.SwipeListener;
import ch.sunrise.sunrisetv.model.Broadcast;
import ch.sunrise.sunrisetv.model.RecordingType;
import ch.sunrise.sunrisetv.model.interfaces.RecordingRemover;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Combines the single and group recording delegates and handles delayed, undoable removal
 * of recordings.
 */
public class RecordingRemovalAdapter extends HeaderFooterAdapter<List<Broadcast>> implements SwipeListener {

  /**
   * 3000 ms between the swipe and the remove request.
   */
  private static final long UNDO_DELAY_MS = TimeUnit.SECONDS.toMillis(3L);

  private RecordingRemover remover;
  /**
   * Ids that were swiped and not undone; an id stays here after its request is sent, until its row
   * is removed or the pending state is cleared.
   */
  private List<Long> pendingRemovals = new ArrayList<>();
  /**
   * Created on the constructing thread, so delayed removals run on that thread's Looper.
   */
  private Handler handler = new Handler();
  /**
   * Runnables not yet run, keyed by broadcast id; an entry exists only during the undo window.
   */
  private LongSparseArray<Runnable> pendingRunnables = new LongSparseArray<>();

  public RecordingRemovalAdapter(Context context, boolean canPlay, View.OnClickListener onClickListener, RecordingRemover remover) {
    // View type 0 shows single recordings and 1 shows groups; both share the play flag and click
    // listener and call back into this adapter.
    this.delegatesManager.addDelegate(0, new SingleRecordingAdapter(context, canPlay, onClickListener, this));
    this.delegatesManager.addDelegate(1, new GroupRecordingAdapter(context, canPlay, onClickListener, this));
    this.delegate.addDelegate(2, new QuotaHeaderAdapter());
    this.remover = remover;
  }

  /**
   * Passes the type to whichever of the two delegates is registered.
   */
  public void setRecordingType(RecordingType recordingType) {
    SingleRecordingAdapter singleRecordingAdapter = (SingleRecordingAdapter) delegatesManager.getDelegateForViewType(0);
    if (singleRecordingAdapter != null) {
      singleRecordingAdapter.setRecordingType(recordingType);
    }

    GroupRecordingAdapter groupRecordingAdapter = (GroupRecordingAdapter) delegatesManager.getDelegateForViewType(1);
    if (groupRecordingAdapter != null) {
      groupRecordingAdapter.setRecordingType(recordingType);
    }
  }

  public void replaceBroadcasts(List<Broadcast> broadcasts) {
    // Pending runnables are dropped before the list changes, so none of them sends a remove
    // request for an item of the old list.
    this.clearPending();
    super.setItems(broadcasts);
  }

  @Override
  public void onSwiped(final int position) {
    // Positions outside the adapter's item count are ignored.
    if (position < 0 || position >= getItemCount()) {
      return;
    }

    // Adapter positions include header rows, so the index into items is found with
    // toInnerPosition.
    final int dataPos = toInnerPosition(position);
    final Broadcast broadcast = items.get(dataPos);

    // Swiping a broadcast that is already pending does nothing, so only one request is scheduled
    // per broadcast.
    if (!this.pendingRemovals.contains(broadcast.getBroadcastId())) {
      this.pendingRemovals.add(broadcast.getBroadcastId());
      this.notifyItemChanged(position);

      Runnable pendingRemovalRunnable = () -> {
        RecordingRemovalAdapter.this.remover.sendRemoveRequest(broadcast);
        // Removing the entry closes the undo window, while the id stays in pendingRemovals.
        RecordingRemovalAdapter.this.pendingRunnables.remove(broadcast.getBroadcastId());
      };
      this.handler.postDelayed(pendingRemovalRunnable, UNDO_DELAY_MS);
      this.pendingRunnables.put(broadcast.getBroadcastId(), pendingRemovalRunnable);
    }

  }

  public void cancelRemoval(Broadcast broadcast) {
    Runnable pendingRemovalRunnable = this.pendingRunnables.get(broadcast.getBroadcastId());
    if (pendingRemovalRunnable != null) {
      this.pendingRunnables.remove(broadcast.getBroadcastId());
      this.handler.removeCallbacks(pendingRemovalRunnable);
    }
    this.pendingRemovals.remove(broadcast.getBroadcastId());
    // Finds the row through the broadcast's index in items and redraws it without the pending
    // state.
    this.notifyItemChanged(toAdapterPosition(items.indexOf(broadcast)));
  }

  @Override
  public boolean isSwipeActive() {
    return this.remover.isRemovingPossible();
  }

  @Override
  public void onClick(View view) {
    // Undo acts only while the removal runnable is still scheduled; once it has run, the tap does
    // nothing.
    if (view.getId() == R.id.item_btn_undo_btn) {
      Broadcast b = (Broadcast) view.getTag(R.id.tag_broadcast);

      if (this.pendingRunnables.get(b.getBroadcastId()) != null) {
        this.cancelRemoval(b);
      }
    }
  }

  public void refresh() {
    notifyDataSetChanged();
  }

  public void clearPending() {
    // A null token removes every callback and message on this handler, so scheduled requests are
    // discarded, not sent.
    this.handler.removeCallbacksAndMessages(null);
    this.pendingRunnables.clear();
    this.pendingRemovals.clear();
  }

  @Override
  public boolean isPendingRemoval(int position) {

    // Out-of-range positions count as not pending.
    if (position < 0 || position >= getItemCount()) {
      return false;
    }

    final int dataPos  = toInnerPosition(position);
    final Broadcast broadcast = items.get(dataPos);

    return pendingRemovals.contains(broadcast.getBroadcastId());

  }

  /**
   * Sets the dimmed state on both delegates, and redraws all rows only when updateViews is true
   * and at least one delegate's state actually changed.
   */
  public void updateSelection(boolean updateViews, boolean dim) {
    boolean updateNeeded = false;

    SingleRecordingAdapter singleRecordingAdapter = (SingleRecordingAdapter) delegatesManager.getDelegateForViewType(0);
    if (singleRecordingAdapter != null) {
      updateNeeded = updateNeeded || (singleRecordingAdapter.isDimmed() != dim);
      singleRecordingAdapter.setDimmed(dim);
    }

    GroupRecordingAdapter groupRecordingAdapter = (GroupRecordingAdapter) delegatesManager.getDelegateForViewType(1);
    if (groupRecordingAdapter != null) {
      updateNeeded = updateNeeded || (groupRecordingAdapter.isDimmed() != dim);
      groupRecordingAdapter.setDimmed(dim);
    }

    if (updateViews && updateNeeded) {
      notifyDataSetChanged();
    }

  }

  public void removeBroadcast(Broadcast broadcast) {
    if (items == null || !items.contains(broadcast)) {
      return;
    }
    // The adapter position is taken before removal, since indexOf no longer finds the broadcast
    // afterwards.
    int adPos = toAdapterPosition(items.indexOf(broadcast));
    this.pendingRemovals.remove(broadcast.getBroadcastId());
    this.items.remove(broadcast);
    this.notifyItemRemoved(adPos);

  }

  /**
   * Adds the given broadcasts to the end of the list
   */
  public void addBroadcasts(List<Broadcast> broadcasts) {
    // Builds a new list instead of appending in place and sends no change notification, so the new
    // rows appear only after refresh or another notify call.
    ArrayList<Broadcast> tmp = new ArrayList<>();
    if (this.items != null) {
      tmp.addAll(this.items);
    }
    if (broadcasts != null) {
      tmp.addAll(broadcasts);
    }
    this.items = tmp;
  }


  /**
   * A recording may only be deleted once it was marked for removal.
   */
  @Override
  public boolean canDelete(Broadcast broadcast) {
    return pendingRemovals.contains(broadcast.getBroadcastId());
  }

  public void removeByBroadcastId(long broadcastId) {
    Broadcast found = null;
    // Only the first broadcast with this id is removed.
    for (Broadcast broadcast : (List<Broadcast>) items) {
      if (broadcast.getBroadcastId() == broadcastId) {
        found = broadcast;
        break;
      }
    }
    if (found != null) {
      int position = toAdapterPosition(items.indexOf(found));
      items.remove(found);
      notifyItemRemoved(position);
    }
  }

  public void reduceEpisodeCount(long planId, int episodesRemoved) {
    Broadcast found = null;
    for (Broadcast broadcast : (List<Broadcast>) items) {
      if (broadcast.getPlanId() == planId) {
        found = broadcast;
        break;
      }
    }
    if (found != null) {
      int position = toAdapterPosition(items.indexOf(found));

      // A group with 3 episodes that loses 2 keeps 1 and is redrawn; losing 3 leaves 0, so the row
      // is removed.
      long episodeCount = found.getEpisodeCount() - episodesRemoved;
      if (episodeCount < 1) {
        // delete it, as no episodes would be left
        items.remove(found);
        notifyItemRemoved(position);
      } else {
        found.setEpisodeCount(episodeCount);
        notifyItemChanged(position);
      }

    }
  }

}
