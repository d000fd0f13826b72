/*
 * Shows a list of EPG channel entries in a focusable popup next to an anchor view, above it when
 * there is enough room and below otherwise. The constructor records the anchor's screen position
 * and the display size once, and show() uses these recorded values, so a later move of the anchor
 * is not reflected. show() sizes the popup from dimension resources and the channel count, picks
 * offsets from where the anchor sits on screen, and registers itself as the adapter's click
 * listener. A click on an item dismisses the popup and then passes the clicked view on to the
 * caller's listener.
 */
package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.adapters.EpgChannelAdapter;
import ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset;

import java.util.List;

public class EpgChannelPopup implements View.OnClickListener {

    List<EpgChannelAsset> channels;
    protected View anchorView;
    private Context context;
    private PopupWindow popupWindow;

    private int[] anchorLocation = new int[2];
    private Point screenSize = new Point();
    private boolean showDetails;
    private final int anchorOffset;
    private View.OnClickListener itemClickListener;

    public EpgChannelPopup(View anchor, List<EpgChannelAsset> channelAssets, boolean showDetails, View.OnClickListener onClickListener, int anchorOffset) {
        this.context = anchor.getContext();
        this.anchorView = anchor;
        anchor.getLocationOnScreen(anchorLocation);

        channels = channelAssets;
        this.showDetails = showDetails;
        this.itemClickListener = onClickListener;
        this.anchorOffset = anchorOffset;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(screenSize);
    }

    /**
     * Returns the content height, which is the item height minus the teaser margin at top and
     * bottom; show() uses it as the distance below the anchor when placing the popup underneath.
     */
    private int getItemHeight() {
        return getContentHeight();
    }

    private int getAnchorHeight() {
        return anchorView.getBottom() - anchorView.getTop();
    }

    private int getContentHeight() {
        return context.getResources().getDimensionPixelOffset(R.dimen.epg_item_height) - context.getResources().getDimensionPixelOffset(R.dimen.epg_vertical_grid_teaser_margin_topbottom) * 2;
    }

    private int getListWidth() {
        return context.getResources().getDimensionPixelOffset(R.dimen.epg_vertical_grid_list_width);
    }

    private int getChannelWidth() {
        return context.getResources().getDimensionPixelOffset(R.dimen.epg_channel_width);
    }

    private int getAnchorRight() {
        return anchorView.getRight();
    }

    public void show() {
        ViewGroup content = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.epg_grid_popup, null);
        RecyclerView recyclerView = (RecyclerView) content.findViewById(R.id.popup_recycler);
        recyclerView.addItemDecoration(new LastItemDividerDecoration(context, LinearLayout.VERTICAL, R.drawable.tv_guide_horizontal_divider_white));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Width comes from the list-width dimension, height starts at 0 and is set just before
        // showing, and the last argument makes the popup focusable.
        popupWindow = new PopupWindow(content, getListWidth(), 0, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        Resources resources = context.getResources();
        int height = resources.getDimensionPixelOffset(R.dimen.epg_popup_height);

        int divider = resources.getDimensionPixelOffset(R.dimen.tab_bar_padding_divider_width_height);

        // Shrinks the popup to fit its rows when they need less than the maximum height. For
        // example, 3 channels with 100-pixel items and a 2-pixel divider need 3*100+2*2=304, so a
        // 500-pixel maximum becomes 304.
        if(channels.size()*resources.getDimensionPixelOffset(R.dimen.epg_item_height)+(channels.size()-1)*divider<height)  {
            height = channels.size()*resources.getDimensionPixelOffset(R.dimen.epg_item_height)+(channels.size()-1)*divider;
        }

        // Shows above when the anchor's top plus half the content height is at least anchorOffset
        // plus the popup height, meaning the popup fits above without entering the space
        // anchorOffset keeps free at the top.
        boolean showAbove = anchorLocation[1] + getContentHeight() / 2 >= (anchorOffset + height);

        int xPopupOffset;
        int yPopupOffset;
        // An anchor inside the channel column moves the popup right by the anchor's right edge,
        // and an anchor closer to the right screen edge than one list width moves it left by one
        // list width. In both of these cases the popup is shifted one anchor height toward the
        // anchor: down when above, up when below. Otherwise no offset is applied.
        if (anchorLocation[0] < getChannelWidth()) {
            xPopupOffset = getAnchorRight();
            yPopupOffset = showAbove ? getAnchorHeight() : -getAnchorHeight();
        } else if (anchorLocation[0] > screenSize.x - getListWidth()) {
            xPopupOffset = -getListWidth();
            yPopupOffset = showAbove ? getAnchorHeight() : -getAnchorHeight();
        } else {
            xPopupOffset = 0;
            yPopupOffset = 0;
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new EpgChannelAdapter(context, channels, showDetails, this));
        popupWindow.setHeight(height);

        if (showAbove) {
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorLocation[0] + xPopupOffset, anchorLocation[1] - height + yPopupOffset);
        } else {
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorLocation[0] + xPopupOffset, anchorLocation[1] + getItemHeight() + yPopupOffset);
        }
    }

    @Override
    public void onClick(View view) {
        // The popup is dismissed before the caller's listener runs, so that listener already sees
        // it closed.
        popupWindow.dismiss();
        itemClickListener.onClick(view);
    }
}
