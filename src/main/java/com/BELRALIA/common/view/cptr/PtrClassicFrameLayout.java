/*
 * PtrFrameLayout under another class name; its constructors only pass through and it adds no
 * behaviour.
 */
package com.BELRALIA.common.view.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
