/*
 * Shows an about-us screen that only sizes its top bar and closes on back; the base class supplies
 * the layout through getLayoutResID and then calls init, which sizes the bar before wiring the
 * back button.
 */
package com.BELRALIA.product.activity

import android.view.View
import android.widget.LinearLayout
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.R

class AboutUsActivity : DataLoadActivity(), View.OnClickListener {
    private lateinit var mLlAb: LinearLayout

    override fun getLayoutResID(): Int {
        return R.layout.activity_about_us
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.about_us_ll_ab)
        // Bar height is the status bar height plus the y100 dimension, and that same status bar
        // height becomes the top padding.
        mLlAb.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100)
        )
        mLlAb.setPadding(0, statusBarHeight, 0, 0)
    }

    private fun setListener() {
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }
}
