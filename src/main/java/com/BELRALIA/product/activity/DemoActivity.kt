/*
 * A template screen built on DataLoadActivity: it makes the status bar translucent with dark
 * icons, stretches its top bar under the status bar, and closes when the back button is tapped.
 * Its request hooks add no parameters and only report a failed request.
 */
package com.BELRALIA.product.activity

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.model.MParam

/**
 * 需要使用状态栏的模板Activity
 */
class DemoActivity : DataLoadActivity(), View.OnClickListener {
    private lateinit var mLlAb: LinearLayout

    override fun getLayoutResID(): Int {
        return R.layout.activity_demo
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.demo_ll_ab)
        // The bar's height is the status bar height plus the y100 dimension, and the top padding
        // pushes its content below the status bar; with a 24 px status bar and a 100 px dimension,
        // the bar is 124 px tall with 100 px left for content.
        mLlAb.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun initParams(param: MParam) {
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response counts as a failed request, and any other response is ignored.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
    }
}
