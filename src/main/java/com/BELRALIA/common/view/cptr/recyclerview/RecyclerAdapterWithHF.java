/*
 * Positions below the header count map to headers. The rest shift down by that count into the
 * wrapped adapter; with 2 headers, position 5 binds wrapped item 3. Each header gets its own view
 * type, so onCreateViewHolder recognises a header by subtracting TYPE_HEADER. Headers are never
 * bound, because each holder carries the header view itself.
 */
package com.BELRALIA.common.view.cptr.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter and puts header views before its items. Changes of the wrapped adapter are
 * forwarded as a full refresh.
 */
public class RecyclerAdapterWithHF extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Header i uses view type TYPE_HEADER + i, far from the wrapped adapter's types. */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private final List<View> mHeaders = new ArrayList<>();

    public RecyclerAdapterWithHF(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        mAdapter = adapter;
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeader(View view) {
        mHeaders.add(view);
        // A full refresh is needed, since every wrapped position shifts by one.
        notifyDataSetChanged();
    }

    public void notifyDataSetChangedHF() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) {
            // Header 1, for example, gets Integer.MIN_VALUE + 1.
            return TYPE_HEADER + position;
        }
        return mAdapter.getItemViewType(position - mHeaders.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For wrapped types this subtraction overflows: type 0 gives Integer.MIN_VALUE and type -1
        // gives Integer.MAX_VALUE, both outside the header range, so they go to the wrapped
        // adapter. Wrapped types from Integer.MIN_VALUE up to MIN_VALUE plus the header count
        // would clash with headers.
        int index = viewType - TYPE_HEADER;
        if (index >= 0 && index < mHeaders.size()) {
            View header = mHeaders.get(index);
            // A view can have only one parent, so the header is detached from any earlier parent
            // before a new holder takes it.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            // The width is forced to fill the row; the height keeps the view's own value, or
            // wrap_content if it has no params.
            int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            header.setLayoutParams(
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new HeaderHolder(header);
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header positions need no binding; other positions go to the wrapped adapter's own holder
        // with the shifted position.
        if (position >= mHeaders.size()) {
            mAdapter.onBindViewHolder(holder, position - mHeaders.size());
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {

        HeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
