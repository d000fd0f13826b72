/*
 * Turns taps and long presses on a RecyclerView row into OnItemCheckedListener calls that carry
 * the row's adapter position, with false for a tap and true for a long press. The adapter sets the
 * listener after construction; while none is set, presses are ignored.
 */
package ch.sunrise.sunrisetv.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Supplies a click listener to the ViewHolder.
 */
public class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

  private OnItemCheckedListener clickListener;

  public ClickableViewHolder(View itemView) {
    super(itemView);
    itemView.setOnClickListener(this);
    itemView.setOnLongClickListener(this);
  }

  public void setClickListener(OnItemCheckedListener listener) {
    this.clickListener = listener;
  }

  @Override
  public void onClick(View v) {
    if (clickListener != null) {
      clickListener.onItemChecked(v, this.getAdapterPosition(), false);
    }
  }

  @Override
  public boolean onLongClick(View v) {
    if (clickListener != null) {
      clickListener.onItemChecked(v, this.getAdapterPosition(), true);
    }
    // Returning true consumes the long press, so no ordinary click follows it.
    return true;
  }

}
