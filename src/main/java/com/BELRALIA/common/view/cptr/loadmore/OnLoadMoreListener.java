/*
 * A single callback that takes no arguments and returns no result.
 */
package com.BELRALIA.common.view.cptr.loadmore;

public interface OnLoadMoreListener {

    void loadMore();
}
