/*
 * Callback pair: one method for the left click, one for the right.
 */
package com.BELRALIA.common.dialog;

public interface OnNewClickListener {

    void onLeftClick();

    void onRightClick();
}
