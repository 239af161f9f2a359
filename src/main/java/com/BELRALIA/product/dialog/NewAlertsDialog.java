/*
 * Builds a two-button confirm dialog on BaseDialog's hooks: getLayoutResID names the layout,
 * initView finds the message and the two buttons, and setListener wires both buttons to onClick.
 * Callers set the texts and the listener through the setters, as
 * DataLoadFragment.showNewAlertsDialog does, then show it.
 */
package com.BELRALIA.product.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BELRALIA.common.dialog.BaseDialog;
import com.BELRALIA.common.dialog.OnNewClickListener;
import com.BELRALIA.common.dialog.effects.EffectsType;
import com.BELRALIA.product.R;

/**
 * A question with a left and a right answer.
 */
public class NewAlertsDialog extends BaseDialog implements View.OnClickListener {
    private TextView mTvMessage;
    private Button mBtnLeft;
    private Button mBtnRight;
    private OnNewClickListener listener;

    public NewAlertsDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.new_alerts_dialog;
    }

    @Override
    protected void initView() {
        mTvMessage = findViewById(R.id.new_alerts_tv_message);
        mBtnLeft = findViewById(R.id.new_alerts_btn_left);
        mBtnRight = findViewById(R.id.new_alerts_btn_right);
    }

    /**
     * The int forms pass a string resource id to setText; every setter writes to a view that
     * initView found, so initView must have run first.
     */
    public void setMessage(int msg) {
        mTvMessage.setText(msg);
    }

    public void setMessage(String msg) {
        mTvMessage.setText(msg);
    }

    public void setLeftButton(int txt) {
        mBtnLeft.setText(txt);
    }

    public void setLeftButton(String txt) {
        mBtnLeft.setText(txt);
    }

    public void setRightButton(int txt) {
        mBtnRight.setText(txt);
    }

    public void setRightButton(String txt) {
        mBtnRight.setText(txt);
    }

    public void setOnNewClickListener(OnNewClickListener l) {
        this.listener = l;
    }

    @Override
    protected void setListener() {
        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means a click always closes the dialog, even when no listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        // Only the left button's id goes left; any other view id, the right button included,
        // reaches onRightClick.
        if (v.getId() == R.id.new_alerts_btn_left) {
            listener.onLeftClick();
        } else {
            listener.onRightClick();
        }
    }

    @Override
    protected EffectsType initEffectsType() {
        return null;
    }
}
