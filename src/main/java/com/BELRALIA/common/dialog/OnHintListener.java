/*
 * Callback interface with one no-argument method, onHint.
 */
package com.BELRALIA.common.dialog;

public interface OnHintListener {

    void onHint();
}
