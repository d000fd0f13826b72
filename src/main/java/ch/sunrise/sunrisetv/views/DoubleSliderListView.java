package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import ch.sunrise.sunrisetv.R;

/**
 * A ListView with a slider header.
 * Transmits all touches to the header if its expanded, otherwise only to the ListView
 */
public class DoubleSliderListView extends OneDirectionListView implements AbsListView.OnScrollListener
{
    private int additionalHeaderHeight;
    private SliderHeader sliderHeader;
    private int scrollState;

    public DoubleSliderListView(Context context)
    {
        super(context);
        initialize();
    }

    public DoubleSliderListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public DoubleSliderListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize()
    {
        setOnScrollListener(this);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Compares raw screen coordinates with the header's on-screen position. The bounds are strict,
     * so a touch exactly on an edge counts as outside.
     */
    private boolean isTouchInsideHeader(float rawX, float rawY, SliderHeader header)
    {
        int[] coords = new int[2];
        header.getLocationOnScreen(coords);

        int headerStartPosX = coords[0];
        int headerStartPosY = coords[1];

        int headerEndPosX = headerStartPosX + header.getWidth();
        int headerEndPosY = headerStartPosY + header.getHeight();

        return rawX > headerStartPosX && rawX < headerEndPosX && rawY > headerStartPosY && rawY < headerEndPosY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // oneDirectionEnabled is cleared while the touch is inside the header and set again for
        // every touch outside it.
        if (isTouchInsideHeader(ev.getRawX(), ev.getRawY(), sliderHeader))
        {
            oneDirectionEnabled = false;
        }
        else
        {
            oneDirectionEnabled = true;
        }

        // The header only gets the event when the list is fully scrolled to its top.
        if (getFirstVisiblePosition() == 0 && !canScrollVertically(-1))
        {
            // List is on top, so tell header to handle the touch
            sliderHeader.handleTouch(ev);
        }

        switch (sliderHeader.getState())
        {
            case OPEN:
            case ANIMATING:
                // Don't intercept and pass through to header as long as either is animating or open (we let the header handle the touch).
                return false;
            case DRAGGING:
                // Intercept to handle the drag ourselves
                return true;
            default:
                // Let the listview try to handle the touch first.
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Keeps the list at the top while scrolling as long as the header is open or animating
        if ((AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState || AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) &&
                (SliderHeader.State.OPEN == sliderHeader.getState() || SliderHeader.State.ANIMATING == sliderHeader.getState()))
        {
            setSelection(0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        this.scrollState = scrollState;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sliderHeader != null)
        {
            // The header can grow at most to the list's own height.
            sliderHeader.setMaxHeight(h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // With no header attached the list handles no touches at all.
        if (sliderHeader == null)
        {
            return false;
        }

        if (getFirstVisiblePosition() == 0 && !canScrollVertically(-1))
        {
            // List is on top, so tell header to handle the touch
            sliderHeader.handleTouch(ev);
        }

        // Claims the event while the header is being dragged, so the gesture stays with this view.
        return (SliderHeader.State.DRAGGING == sliderHeader.getState() || super.onTouchEvent(ev));
    }

    /**
     * Applies the extra height to a header that is already attached. A header attached later picks
     * it up in setSliderHeader.
     */
    public void setAdditionalHeaderHeight(int headerHeight)
    {
        additionalHeaderHeight = headerHeight;
        if (sliderHeader != null)
        {
            sliderHeader.setAdditionalMinHeight(additionalHeaderHeight);
            sliderHeader.setMaxHeight(getHeight());
            // Height is the min height dimension plus the extra, e.g. 120 px + 40 px gives 160 px.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.homelist_header_min_height) + additionalHeaderHeight);
            sliderHeader.setLayoutParams(params);
        }
    }

    public void setSliderHeader(SliderHeader header)
    {
        sliderHeader = header;
        sliderHeader.setAdditionalMinHeight(additionalHeaderHeight);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.homelist_header_min_height) + additionalHeaderHeight);
        sliderHeader.setLayoutParams(params);
        // The slider header comes first and the handle below it. Both are added as non-selectable.
        addHeaderView(sliderHeader, null, false);
        addHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.header_handle, this, false), null, false);
    }

}
