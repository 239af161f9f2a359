/*
 * A refresh can start from a user pull through the SwipeRefreshLayout listener or from
 * autoRefresh, and both call the single PtrDefaultHandler. Load-more hooks a scroll listener onto
 * the first RecyclerView found among the children. While mLoadingMore is set, or while a refresh
 * runs, the load-more listener does not fire. Callers end each refresh with refreshComplete and
 * each load-more with loadMoreComplete.
 */
package com.BELRALIA.common.view.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.BELRALIA.common.view.cptr.loadmore.OnLoadMoreListener;

/**
 * Pull to refresh (done by SwipeRefreshLayout) plus load-more: when enabled, the listener fires
 * once each time the RecyclerView child is scrolled to its end, until {@link #loadMoreComplete}.
 */
public class PtrFrameLayout extends SwipeRefreshLayout {

    private PtrDefaultHandler mPtrHandler;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mLoadMoreEnable = false;
    private boolean mLoadingMore = false;
    private RecyclerView mHookedView;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dy > 0 means a downward scroll, and canScrollVertically(1) false means the bottom is
            // reached, so scrolling back up never triggers it.
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                tryLoadMore();
            }
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A user pull lands here; with no handler set, the spinner stays until refreshComplete.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mPtrHandler != null) {
                    mPtrHandler.onRefreshBegin(PtrFrameLayout.this);
                }
            }
        });
    }

    public void setPtrHandler(PtrDefaultHandler handler) {
        mPtrHandler = handler;
    }

    /**
     * Shows the refresh indicator and calls the handler.
     */
    public void autoRefresh() {
        // setRefreshing(true) does not call the OnRefreshListener, so the handler is called here
        // directly.
        setRefreshing(true);
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * Ends a load-more; load-more stays enabled only if hasMore.
     */
    public void loadMoreComplete(boolean hasMore) {
        mLoadingMore = false;
        // Once false, load-more stays off even if a later call passes hasMore true, until
        // setLoadMoreEnable(true).
        mLoadMoreEnable = mLoadMoreEnable && hasMore;
    }

    private void tryLoadMore() {
        if (mLoadMoreEnable && !mLoadingMore && !isRefreshing() && mOnLoadMoreListener != null) {
            // Set before calling the listener, so scroll events during the load don't fire it
            // again.
            mLoadingMore = true;
            mOnLoadMoreListener.loadMore();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Covers children added from code as well as children added while inflating.
        hook(findRecyclerView(child));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hook(findRecyclerView(this));
    }

    private void hook(RecyclerView rv) {
        // Only the first RecyclerView is hooked, so the listener is never added twice and later
        // lists are ignored.
        if (rv != null && mHookedView == null) {
            mHookedView = rv;
            rv.addOnScrollListener(mScrollListener);
        }
    }

    /**
     * Depth-first search: the view itself if it is a RecyclerView, otherwise the first one in
     * child order, or null.
     */
    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView rv = findRecyclerView(group.getChildAt(i));
                if (rv != null) {
                    return rv;
                }
            }
        }
        return null;
    }
}
