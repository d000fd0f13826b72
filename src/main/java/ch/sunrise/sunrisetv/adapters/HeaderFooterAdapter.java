package ch.sunrise.sunrisetv.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import b.c.a.d_2;
import b.c.a.e_2;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterAdapter<T extends List<?>> extends e_2<T> {

    protected d_2<List<FixedViewInfo>> delegate = new d_2<>();
    private List<FixedViewInfo> headers;
    private List<FixedViewInfo> footers;

    public void addHeader(FixedViewInfo info){
        if(headers == null){
            headers = new ArrayList<>();
        }
        headers.add(info);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(headers !=null){
            for(FixedViewInfo info : headers) {
                if (viewType == info.getViewType()) {
                    return delegate.a(parent,viewType);
                }
            }
        }
        if(footers !=null) {
            for (FixedViewInfo info : footers) {
                if (viewType == info.getViewType()) {
                    return delegate.a(parent,viewType);
                }
            }
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    public static class FixedViewInfo {
        private final int mViewType;
        public FixedViewInfo(int type) {
            this.mViewType = type;
        }

        public int getViewType() {
            return this.mViewType;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        int headerCount = getHeaderCount();
        int adapterCount = getWrappedItemCount();
        if(position < headerCount){
            delegate.a(headers, position, holder,payloads);
        }else if(position >= headerCount+adapterCount){
            delegate.a(footers,position-adapterCount-headerCount,holder,payloads);
        }else {
            super.onBindViewHolder(holder, position-headerCount,payloads);
        }
    }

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

    public int getWrappedItemCount(){
        return super.getItemCount();
    }

    @Override
    public void b(RecyclerView.ViewHolder holder) {
        delegateFor(holder).b(holder);
    }

    @Override
    public void c(RecyclerView.ViewHolder holder) {
        delegateFor(holder).c(holder);
    }

    @Override
    public void d(RecyclerView.ViewHolder holder) {
        delegateFor(holder).d(holder);
    }

    // Header and footer view types are handled by the own delegate, everything else by the wrapped one
    private d_2 delegateFor(RecyclerView.ViewHolder holder)
    {
        int typeKey = holder.t();
        if(delegate.a(typeKey)!=null)
        {
            return delegate;
        }
        return c;
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return delegateFor(holder).a(holder);
    }
}
