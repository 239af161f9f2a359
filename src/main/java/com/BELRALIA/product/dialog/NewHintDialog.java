/*
 * A one-button hint dialog. initView finds the title and confirm button in new_hint_dialog, and
 * setListener wires the button to onClick. onClick calls the optional OnHintListener and then
 * closes the dialog.
 */
package com.BELRALIA.product.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BELRALIA.common.dialog.BaseDialog;
import com.BELRALIA.common.dialog.OnHintListener;
import com.BELRALIA.common.dialog.effects.EffectsType;
import com.BELRALIA.product.R;

public class NewHintDialog extends BaseDialog implements View.OnClickListener {
	private Button mBtnConfirm;
	private TextView mTvTitle;
	private OnHintListener listener;


	public NewHintDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.new_hint_dialog;
	}

	@Override
	protected void initView() {
		setCanceledOnTouchOutside(false);
		// Fills the inherited mainView field with the root view whose ID is R.id.main.
		mainView = findViewById(R.id.main);
		mTvTitle = findViewById(R.id.new_hint_tv_title);
		mBtnConfirm = findViewById(R.id.new_hint_btn_confirm);
	}

	/**
	 * Both title setters use mTvTitle, so they rely on initView having already found it.
	 */
	public void setTitleTxt(String txt) {
		mTvTitle.setText(txt);
	}

	/**
	 * Takes a string resource ID, which TextView resolves itself.
	 */
	public void setTitleTxt(int txt) {
		mTvTitle.setText(txt);
	}
	public void setOnHintListener(OnHintListener l) {
		this.listener = l;
	}

	@Override
	protected void setListener() {
		super.setListener();
		mBtnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_hint_btn_confirm) {
			if (listener != null) {
				listener.onHint();
			}
		}
		// Runs for every click, so the dialog closes even when no listener is set.
		dismiss();
	}

	@Override
	protected EffectsType initEffectsType() {
		return null;
	}
}
