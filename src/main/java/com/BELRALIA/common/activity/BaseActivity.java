/*
 * Base for activities: onCreate sets the layout from getLayoutResID and only then calls init, so
 * subclasses can look up their views in init. It also offers shared helpers: the status bar
 * height, short toasts from a string resource or text, and starting an activity with optional
 * extras, with or without a request code. Both start paths build their Intent through newIntent.
 */
package com.BELRALIA.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of every activity: sets the layout from {@link #getLayoutResID()}, then calls {@link #init()}.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views from the layout exist only after setContentView, and init relies on them.
        setContentView(getLayoutResID());
        init();
    }

    protected abstract int getLayoutResID();

    protected abstract void init();

    /**
     * Height of the system status bar in pixels, or 0 if the platform dimension is absent.
     */
    public int getStatusBarHeight() {
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void switchActivity(Class<?> cls, Bundle extras) {
        startActivity(newIntent(cls, extras));
    }

    public void switchActivityForResult(Class<?> cls, int requestCode, Bundle extras) {
        startActivityForResult(newIntent(cls, extras), requestCode);
    }

    private Intent newIntent(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the activity with no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
