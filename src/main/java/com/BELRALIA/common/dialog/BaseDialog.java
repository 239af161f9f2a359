package com.BELRALIA.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.BELRALIA.common.dialog.effects.EffectsType;

/**
 * Base of the app's dialogs. The constructor builds the view (layout, initView, setListener), so
 * subclasses may set texts before show().
 */
public abstract class BaseDialog extends Dialog {

    protected View mainView;

    public BaseDialog(Context context) {
        super(context);
        build();
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        build();
    }

    private void build() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainView = LayoutInflater.from(getContext()).inflate(getLayoutResID(), null);
        setContentView(mainView);
        initView();
        setListener();
    }

    protected abstract int getLayoutResID();

    protected abstract void initView();

    /**
     * The show effect; null for none.
     */
    protected abstract EffectsType initEffectsType();

    protected void setListener() {
    }
}
