/*
 * A loading dialog on BaseDialog, using the DialogTheme_ style and the loading_dialog layout, with
 * no entry effect type.
 */
package com.BELRALIA.product.dialog;

import android.content.Context;

import com.BELRALIA.common.dialog.BaseDialog;
import com.BELRALIA.common.dialog.effects.EffectsType;
import com.BELRALIA.product.R;

public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context) {
        super(context, R.style.DialogTheme_);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.loading_dialog;
    }

    @Override
    protected void initView() {
        // 允许返回键取消，点击外面不消失
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected EffectsType initEffectsType() {
        // Returns null, so no EffectsType is chosen for this dialog.
        return null;
    }
}
