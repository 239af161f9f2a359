/*
 * Base for fragments that inflate a layout and load server data. onAttach keeps the Context,
 * onCreateView inflates getLayoutResID into mRootView, and onViewCreated then calls init, so a
 * subclass's init can already use findViewById. A subclass calls loadData, fills parameters in
 * initParams and reads the answer in the two-argument disposeResult, which gets null when there is
 * no network or the request fails. Toasts, activity switches and the status bar height are
 * forwarded to the host, which must be a BaseActivity.
 */
package com.BELRALIA.product.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.BELRALIA.common.activity.BaseActivity;
import com.BELRALIA.common.dialog.OnNewClickListener;
import com.BELRALIA.common.util.L;
import com.BELRALIA.common.util.NetworkUtil;
import com.BELRALIA.product.F;
import com.BELRALIA.product.R;
import com.BELRALIA.product.constants.API;
import com.BELRALIA.product.constants.HttpMethod;
import com.BELRALIA.product.dialog.LoadingDialog;
import com.BELRALIA.product.dialog.NewAlertsDialog;
import com.BELRALIA.product.dialog.NewHintDialog;
import com.BELRALIA.product.model.LoginChangeEvent;
import com.BELRALIA.product.model.MParam;
import com.BELRALIA.product.util.HttpManager;
import com.BELRALIA.product.util.OkHttpManager;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

/**
 * What DataLoadActivity gives activities, for fragments: a layout, requests through HttpManager
 * with their answers in disposeResult, and the common dialogs.
 */
public abstract class DataLoadFragment extends Fragment {
    private static final String TAG = "ServerApi";
    protected int TAKE_COUNT = 10;
    protected Context mContext;
    private View mRootView;
    private LoadingDialog mDataLoadingDialog;
    /**
     * Each fragment instance has its own OkHttpManager.
     */
    private final HttpManager mHttpManager = new OkHttpManager();

    protected abstract int getLayoutResID();

    protected abstract void init();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutResID(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    public View findViewById(int id) {
        // mRootView is set in onCreateView, so a call before that throws NullPointerException.
        return mRootView.findViewById(id);
    }

    public int getStatusBarHeight() {
        // requireActivity throws IllegalStateException once the fragment is detached, and the cast
        // needs a BaseActivity host.
        return ((BaseActivity) requireActivity()).getStatusBarHeight();
    }

    protected <T> T fromJson(String json, Class<T> clazz) {
        return F.fromJson(json, clazz);
    }

    protected void showToast(int resId) {
        ((BaseActivity) requireActivity()).showToast(resId);
    }

    protected void showToast(String msg) {
        ((BaseActivity) requireActivity()).showToast(msg);
    }

    protected void switchActivity(Class<?> cls, Bundle extras) {
        ((BaseActivity) requireActivity()).switchActivity(cls, extras);
    }

    protected void loadData(final API api, final boolean loadHint) {
        // With no network the subclass gets null at once, with no dialog and no request.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            disposeResult(api, null, false);
            return;
        }
        if (loadHint) {
            showLoadingDialog();
        }
        // Parameters are built after the dialog shows and before the request is sent, so
        // initParams sees the API entry and loadHint in param.
        MParam param = new MParam(api, loadHint);
        initParams(param);
        HttpManager.Callback callback = new HttpManager.Callback() {
            @Override
            public void onResponse(String response) {
                L.d(response);
                disposeResult(api, response, loadHint);
            }

            @Override
            public void onError(String errorInfo) {
                L.d(TAG, errorInfo);
                disposeResult(api, null, loadHint);
            }
        };
        L.d(api.getHttpMethod() + "-Request:" + param.getRequestUrl() + ",params:" + param.getParams());
        // Only POST goes through asyncPost; the rest go through asyncGet. Both are given
        // getParams, with every value turned into a string.
        if (api.getHttpMethod() == HttpMethod.POST) {
            mHttpManager.asyncPost(param.getRequestUrl(), param.getParams(), callback);
        } else {
            mHttpManager.asyncGet(param.getRequestUrl(), param.getParams(), callback);
        }
    }

    protected void initParams(MParam param) {
    }

    private void disposeResult(API api, String response, boolean loadHint) {
        // The dialog is dismissed only for requests that showed it, and only while it still shows;
        // both the answer path and the error path pass here.
        if (loadHint && mDataLoadingDialog != null && mDataLoadingDialog.isShowing()) {
            mDataLoadingDialog.dismiss();
        }
        // A null answer reaches the subclass outside the try, so an exception it throws there
        // isn't caught here.
        if (response == null) {
            disposeResult(api, null);
            return;
        }
        L.json(response);
        // An exception from the subclass's handling of a real answer is caught, handed to
        // CrashReport and printed, so a bad answer doesn't crash the screen.
        try {
            disposeResult(api, response);
        } catch (Exception e) {
            L.d(TAG, "数据处理错误");
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    protected void disposeResult(API api, String response) {
    }

    private void showLoadingDialog() {
        // There is one LoadingDialog per fragment, made on first use and shown only if not already
        // showing, so overlapping requests share it.
        if (mDataLoadingDialog == null) {
            mDataLoadingDialog = new LoadingDialog(mContext);
        }
        if (!mDataLoadingDialog.isShowing()) {
            mDataLoadingDialog.show();
        }
    }

    protected void showNewAlertsDialog(int msg, int btnLeft, int btnRight, OnNewClickListener l) {
        NewAlertsDialog dialog = new NewAlertsDialog(mContext);
        dialog.setMessage(msg);
        dialog.setLeftButton(btnLeft);
        dialog.setRightButton(btnRight);
        dialog.setOnNewClickListener(l);
        // The window width is set to F.mDisplayWidth and the dialog is centered, both before show.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = F.mDisplayWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    protected void showLoginInvalidDialog() {
        NewHintDialog dialog = new NewHintDialog(mContext);
        dialog.setTitleTxt(R.string.login_invalid);
        // The hint's listener is logout.
        dialog.setOnHintListener(this::logout);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = F.mDisplayWidth;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    protected void logout() {
        F.logout(mContext);
        // The event goes out after F.logout, so subscribers such as CartFragment reload after that
        // call has run.
        EventBus.getDefault().post(new LoginChangeEvent());
    }
}
