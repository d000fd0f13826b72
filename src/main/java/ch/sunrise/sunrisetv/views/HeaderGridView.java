/*
 * Shows header rows above a grid's items by inserting extra adapter positions in front of those
 * items. addHeaderView puts each header into a container that measures to the grid's full width,
 * then appends it to the headers list. setAdapter wraps the given adapter in HeaderAdapter, which
 * reads that list on every call to map positions. Header changes reach a grid that already has an
 * adapter only through refresh. Inside the header block, position / columns picks the header and
 * position % columns picks the cell: cell 0 is the container and the other cells are invisible
 * fillers.
 */
package ch.sunrise.sunrisetv.views;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link GridView} with header views above the grid cells. Each header spans a whole row: its row holds the
 * header in the first cell (stretched to the grid's width) and invisible fillers of the same height in the
 * other cells. Header rows take {@code getHeaderViewCount() * getNumColumns()} adapter positions.
 */
public class HeaderGridView extends GridView {

    /**
     * Per-header record: the caller's view, the FullWidthLayout that wraps it, the item getItem
     * returns for the header's first cell, and whether that cell is enabled.
     */
    private static class HeaderInfo {
        View view;
        ViewGroup container;
        Object data;
        boolean selectable;
    }

    /**
     * Kept in display order, so entry i is header row i of the grid; HeaderAdapter reads it on
     * every call.
     */
    private final List<HeaderInfo> headers = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View view) {
        addHeaderView(view, null, true);
    }

    public void addHeaderView(View view, Object data, boolean selectable) {
        HeaderInfo info = new HeaderInfo();
        FrameLayout container = new FullWidthLayout(getContext());
        // A view can have only one parent, so the header is detached from any earlier parent
        // before it goes into the new container.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        info.view = view;
        info.container = container;
        info.data = data;
        info.selectable = selectable;
        headers.add(info);

        // HeaderAdapter reads the headers list live, so headers added before setAdapter are
        // already included when the adapter is wrapped; only an existing wrapper needs a change
        // notice.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderAdapter) {
            ((HeaderAdapter) adapter).refresh();
        }
    }

    public boolean removeHeaderView(View view) {
        for (int i = 0; i < headers.size(); i++) {
            HeaderInfo info = headers.get(i);
            // Matches by identity, and only the first entry holding this exact view is removed.
            if (info.view == view) {
                info.container.removeView(view);
                headers.remove(i);
                ListAdapter adapter = getAdapter();
                if (adapter instanceof HeaderAdapter) {
                    ((HeaderAdapter) adapter).refresh();
                }
                return true;
            }
        }
        return false;
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // An adapter that is already a HeaderAdapter, such as one taken from getAdapter, is passed
        // on as it is, so header cells are not inserted twice; null clears the grid.
        if (adapter != null && !(adapter instanceof HeaderAdapter)) {
            adapter = new HeaderAdapter(adapter);
        }
        super.setAdapter(adapter);
    }

    private int columnCount() {
        // A count of zero or less is read as one column, so the divisions and remainders by this
        // value in HeaderAdapter never divide by zero.
        int columns = getNumColumns();
        return columns > 0 ? columns : 1;
    }

    /**
     * Lays its child out over the whole width of the grid, whatever the column width.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's measured width minus its padding, not the column width the grid
            // offers in widthMeasureSpec, so the header spans every column; while the grid still
            // measures 0 wide, the grid's own spec is kept.
            int gridWidth = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            if (gridWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Wraps the grid's adapter and puts the header rows in front of its items.
     */
    public class HeaderAdapter implements WrapperListAdapter {

        private final ListAdapter wrapped;
        private final DataSetObservable observable = new DataSetObservable();

        HeaderAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            // Forwards the wrapped adapter's change and invalidation events to the grid's
            // observers, so the grid re-reads counts with the header offset included.
            wrapped.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    observable.notifyChanged();
                }

                @Override
                public void onInvalidated() {
                    observable.notifyInvalidated();
                }
            });
        }

        /**
         * Tells the grid that the headers or the wrapped items changed.
         */
        public void refresh() {
            // Header edits leave the wrapped adapter unchanged, so this is how the grid learns
            // that the header cells moved.
            observable.notifyChanged();
        }

        private int headerCellCount() {
            // Example: 2 headers in 3 columns take positions 0 to 5, and wrapped item 0 sits at
            // position 6.
            return headers.size() * columnCount();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrapped;
        }

        @Override
        public int getCount() {
            return headerCellCount() + wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headerCells = headerCellCount();
            if (position < headerCells) {
                // Only a header row's first cell carries the header's data, and fillers return
                // null. With 3 columns, position 3 gives header 1's data and position 4 gives
                // null.
                return position % columnCount() == 0 ? headers.get(position / columnCount()).data : null;
            }
            return wrapped.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = headerCellCount();
            if (position < headerCells) {
                // Header cells have no ids of their own.
                return -1;
            }
            return wrapped.getItemId(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = headerCellCount();
            if (position < headerCells) {
                // Example with 3 columns: position 4 gives header 4 / 3 = 1 and cell 4 % 3 = 1,
                // which is a filler.
                HeaderInfo info = headers.get(position / columnCount());
                if (position % columnCount() == 0) {
                    // The same container instance is returned each time, which is why
                    // getItemViewType marks this cell as not to be recycled.
                    return info.container;
                }
                // Filler cells are the only ones given the extra view type, so a recycled
                // convertView here is an earlier filler.
                View filler = convertView != null ? convertView : new View(parent.getContext());
                filler.setVisibility(View.INVISIBLE);
                // Copies the header's current laid-out height so the row matches the header;
                // before the header has been laid out this is 0.
                filler.setMinimumHeight(info.container.getHeight());
                return filler;
            }
            return wrapped.getView(position - headerCells, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = headerCellCount();
            if (position < headerCells) {
                // ITEM_VIEW_TYPE_IGNORE keeps the grid from recycling the header container into
                // other positions. Fillers use the one type just past the wrapped adapter's range.
                return position % columnCount() == 0 ? ITEM_VIEW_TYPE_IGNORE : wrapped.getViewTypeCount();
            }
            return wrapped.getItemViewType(position - headerCells);
        }



        @Override
        public int getViewTypeCount() {
            // One extra type, for the filler cells.
            return wrapped.getViewTypeCount() + 1;
        }

        @Override
        public boolean isEmpty() {
            // Header cells are counted, so a grid with headers is never empty even when the
            // wrapped adapter has no items.
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Filler cells, and headers added as not selectable, are disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = headerCellCount();
            if (position < headerCells) {
                // Fillers are never enabled; a header's first cell follows its selectable flag.
                return position % columnCount() == 0 && headers.get(position / columnCount()).selectable;
            }
            return wrapped.isEnabled(position - headerCells);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }
}
