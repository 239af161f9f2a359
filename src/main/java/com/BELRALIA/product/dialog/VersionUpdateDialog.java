/*
 * Runs the update prompt as a two-state button, with mDownloaded recording the state. Before the
 * download, a click disables the button, shows the downloading text and calls onVersionUpdate. The
 * owner then feeds progress through updateDownloadProgress, and at 100 the button is re-enabled as
 * install. The next click calls onClickToInstall.
 */
package com.BELRALIA.product.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BELRALIA.common.dialog.BaseDialog;
import com.BELRALIA.common.dialog.effects.EffectsType;
import com.BELRALIA.product.R;
import com.BELRALIA.product.model.AppVersion;

/**
 * Offers a newer version: update starts the download, whose progress it shows, then install.
 */
public class VersionUpdateDialog extends BaseDialog implements View.OnClickListener {
    private TextView mTvVersion;
    private ProgressBar mPbProgress;
    private Button mBtnUpdate;
    private boolean mDownloaded;
    private OnVersionUpdateListener listener;

    public VersionUpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.version_update_dialog;
    }

    @Override
    protected void initView() {
        // A touch outside the dialog doesn't close it.
        setCanceledOnTouchOutside(false);
        mTvVersion = findViewById(R.id.version_update_tv_version);
        mPbProgress = findViewById(R.id.version_update_pb_progress);
        mBtnUpdate = findViewById(R.id.version_update_btn_update);
    }

    public void setAppVersion(AppVersion appVersion) {
        // Fills the version into the format argument of R.string.new_version.
        mTvVersion.setText(getContext().getString(R.string.new_version, appVersion.getVersion()));
    }

    public void setOnVersionUpdateListener(OnVersionUpdateListener l) {
        this.listener = l;
    }

    public void updateDownloadProgress(int progress) {
        mPbProgress.setVisibility(View.VISIBLE);
        mPbProgress.setProgress(progress);
        // Any value of 100 or more switches to the install state; for example, 99 only moves the
        // bar, while 100 flips the button.
        if (progress >= 100) {
            mDownloaded = true;
            mBtnUpdate.setEnabled(true);
            mBtnUpdate.setText(R.string.install);
        }
    }

    @Override
    protected void setListener() {
        mBtnUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener a click changes nothing, so the button isn't disabled either.
        if (listener == null) {
            return;
        }
        if (mDownloaded) {
            listener.onClickToInstall();
        } else {
            mBtnUpdate.setEnabled(false);
            mBtnUpdate.setText(R.string.downloading);
            listener.onVersionUpdate();
        }
    }

    @Override
    protected EffectsType initEffectsType() {
        return null;
    }

    public interface OnVersionUpdateListener {
        void onVersionUpdate();

        void onClickToInstall();
    }
}
