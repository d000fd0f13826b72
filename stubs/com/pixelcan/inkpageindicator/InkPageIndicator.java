// Stand-in for InkPageIndicator (com.pixelcan:inkpageindicator, not served): a view that draws one dot per page of
// the ViewPager it is given, the current page's dot filled in the selected colour; it redraws when the pager
// selects another page. No ink animation.
package com.pixelcan.inkpageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws plain dots that switch colour when a page is selected, whereas the library's indicator
 * animates the ink of the selected dot as the pager scrolls between pages.
 */
public class InkPageIndicator extends View {
    private static final int DEFAULT_DOT_SIZE_DP = 8;
    private static final int DEFAULT_GAP_DP = 12;
    private static final int DEFAULT_UNSELECTED_COLOUR = 0x80ffffff;
    private static final int DEFAULT_SELECTED_COLOUR = 0xffffffff;

    private final float dotDiameter;
    private final float gap;
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;

    public InkPageIndicator(Context context) {
        this(context, null, 0);
    }

    public InkPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InkPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The sizes and colours are fixed, and the attributes passed in are handed only to View,
        // whereas the library's indicator reads its dot diameter, gap and colours from its XML
        // attributes.
        float density = context.getResources().getDisplayMetrics().density;
        dotDiameter = DEFAULT_DOT_SIZE_DP * density;
        gap = DEFAULT_GAP_DP * density;
        unselectedPaint.setColor(DEFAULT_UNSELECTED_COLOUR);
        selectedPaint.setColor(DEFAULT_SELECTED_COLOUR);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requestLayout();
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter != null ? adapter.getCount() : 0;
    }

    private int getCurrentPage() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pageCount = getPageCount();
        int desiredWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + (pageCount > 0 ? pageCount * dotDiameter + (pageCount - 1) * gap : 0));
        int desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + dotDiameter);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int pageCount = getPageCount();
        if (pageCount == 0) {
            return;
        }
        int current = getCurrentPage();
        float radius = dotDiameter / 2f;
        float totalWidth = pageCount * dotDiameter + (pageCount - 1) * gap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft() + (contentWidth - totalWidth) / 2f;
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerY = getPaddingTop() + contentHeight / 2f;
        for (int page = 0; page < pageCount; page++) {
            float centerX = left + radius + page * (dotDiameter + gap);
            canvas.drawCircle(centerX, centerY, radius, page == current ? selectedPaint : unselectedPaint);
        }
    }
}
