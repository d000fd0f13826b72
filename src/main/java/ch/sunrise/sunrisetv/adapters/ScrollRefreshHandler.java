/*
 * Redraws a RecyclerView's rows again and again while the list is not scrolling. Each message with
 * what == 1 refreshes the adapter if the view still exists and is idle, then posts the same
 * message again after refreshIntervalMs. The caller starts the loop by sending one such message,
 * and it runs until its messages are removed. The view is held through a WeakReference, so the
 * handler does not keep it alive.
 */
package ch.sunrise.sunrisetv.adapters;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;

import ch.sunrise.sunrisetv.util.TimeUtils;

import java.lang.ref.WeakReference;

public class ScrollRefreshHandler extends Handler {

  public final static long refreshIntervalMs = TimeUtils.DEFAULT_DURATION;

  private WeakReference<RecyclerView> viewRef;

  public ScrollRefreshHandler(RecyclerView view) {
    this.viewRef = new WeakReference<>(view);
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == 1) {
      RecyclerView view = this.viewRef.get();
      if (view != null) {
        // Skipped while the list scrolls or flings, so rows are not rebound under the user's
        // finger.
        if (view.getAdapter() != null && view.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
          view.getAdapter().notifyDataSetChanged();
        }
      }
      // Posted whether or not a refresh happened, so a scroll only skips one cycle.
      this.sendEmptyMessageDelayed(1, ScrollRefreshHandler.refreshIntervalMs);
    }
  }
}
