package com.BELRALIA.common.view.cptr;

/**
 * Called when a refresh starts, by a pull or by {@link PtrFrameLayout#autoRefresh()}.
 */
public abstract class PtrDefaultHandler {

    public abstract void onRefreshBegin(PtrFrameLayout frame);
}
