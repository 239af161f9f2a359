package com.BELRALIA.common.dialog.effects;

/**
 * Show effects of {@link com.BELRALIA.common.dialog.BaseDialog}.
 */
public enum EffectsType {
    FadeIn
}
