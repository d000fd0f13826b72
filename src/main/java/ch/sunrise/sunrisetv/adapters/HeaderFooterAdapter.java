/*
 * Wraps a ListDelegationAdapter's item list with fixed header rows before it and footer rows after
 * it. Positions below getHeaderCount map to headers, positions at or past headers plus wrapped
 * items map to footers, and all others are shifted back by the header count before the inherited
 * delegates see them. Header and footer rows are created and bound through the separate delegate
 * manager, which needs a delegate registered for each FixedViewInfo view type. Attach, detach and
 * recycle callbacks go to whichever manager knows the holder's view type.
 */
package ch.sunrise.sunrisetv.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager;
import com.hannesdorfmann.adapterdelegates3.ListDelegationAdapter;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterAdapter<T extends List<?>> extends ListDelegationAdapter<T> {

    /**
     * Manager for header and footer view types only; its bind calls receive the header or footer
     * list and an index into that list.
     */
    protected AdapterDelegatesManager<List<FixedViewInfo>> delegate = new AdapterDelegatesManager<>();
    private List<FixedViewInfo> headers;
    private List<FixedViewInfo> footers;

    /**
     * Headers show in the order they are added; the list is created on the first call, so before
     * it the header count is zero.
     */
    public void addHeader(FixedViewInfo info){
        if(headers == null){
            headers = new ArrayList<>();
        }
        headers.add(info);
    }

    /**
     * A view type that matches any header or footer goes to the own delegate and everything else
     * to the inherited delegates, so header and footer types must differ from item types.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(headers !=null){
            for(FixedViewInfo info : headers) {
                if (viewType == info.getViewType()) {
                    return delegate.onCreateViewHolder(parent,viewType);
                }
            }
        }
        if(footers !=null) {
            for (FixedViewInfo info : footers) {
                if (viewType == info.getViewType()) {
                    return delegate.onCreateViewHolder(parent,viewType);
                }
            }
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Carries only a view type; the delegate registered for that type builds and binds the row.
     */
    public static class FixedViewInfo {
        private final int mViewType;
        public FixedViewInfo(int type) {
            this.mViewType = type;
        }

        public int getViewType() {
            return this.mViewType;
        }
    }


    /**
     * With 2 headers, 5 items and 1 footer, position 1 binds header 1, position 4 binds item 2,
     * and position 7 binds footer 7 - 5 - 2 = 0.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        int headerCount = getHeaderCount();
        int adapterCount = getWrappedItemCount();
        if(position < headerCount){
            delegate.onBindViewHolder(headers, position, holder,payloads);
        }else if(position >= headerCount+adapterCount){
            delegate.onBindViewHolder(footers,position-adapterCount-headerCount,holder,payloads);
        }else {
            super.onBindViewHolder(holder, position-headerCount,payloads);
        }
    }

    /**
     * Uses the same position split as onBindViewHolder, so a row's type and its binding always
     * refer to the same entry.
     */
    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderCount();
        int adapterCount = getWrappedItemCount();
        if(position < headerCount){
            return headers.get(position).getViewType();
        }else if(position >= headerCount+adapterCount){
            return footers.get(position-adapterCount-headerCount).getViewType();
        }else {
            return super.getItemViewType(position-headerCount);
        }
    }

    /**
     * Turns a wrapped-list index into an adapter position: with 2 headers, item 0 is at position
     * 2. toInnerPosition does the reverse.
     */
    public int toAdapterPosition(int position)
    {
        return position+getHeaderCount();
    }

    public int toInnerPosition(int position){
        return position-getHeaderCount();
    }

    @Override
    public int getItemCount() {
        return getWrappedItemCount()+getHeaderCount()+getFooterCount();
    }

    /**
     * Empties both lists without notifying the RecyclerView.
     */
    public void clear(){
        if(headers!=null){
            headers.clear();
        }
        if(footers !=null) {
            footers.clear();
        }
    }

    public int getFooterCount() {
        return footers==null?0:footers.size();
    }

    public int getHeaderCount() {
        return headers==null?0:headers.size();
    }

    /**
     * Size of the wrapped list as counted by ListDelegationAdapter.
     */
    public int getWrappedItemCount(){
        return super.getItemCount();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        delegateFor(holder).onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        delegateFor(holder).onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        delegateFor(holder).onViewRecycled(holder);
    }

    // Header and footer view types are handled by the own delegate, everything else by the wrapped one
    private AdapterDelegatesManager delegateFor(RecyclerView.ViewHolder holder)
    {
        // delegatesManager is the manager inherited from the delegation adapter, the one that
        // handles list items.
        int typeKey = holder.getItemViewType();
        if(delegate.getDelegateForViewType(typeKey)!=null)
        {
            return delegate;
        }
        return delegatesManager;
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return delegateFor(holder).onFailedToRecycleView(holder);
    }
}
