package com.BELRALIA.common.dialog.effects;

/**
 * Show effects of {@link com.BELRALIA.common.dialog.BaseDialog}; the app's dialogs use none.
 */
public enum EffectsType {
}
