/*
 * Shows a list of orders inside an OrderFragment, and can close itself when asked from elsewhere.
 * init reads the IS_ORDER_ALL extra first, because initView uses that flag to decide whether the
 * fragment gets an ORDER_STATUS argument. The activity stays registered on the default EventBus
 * from onCreate to onDestroy. While it is open, an OrderGoShoppingEvent makes it post IndexEvent
 * and finish.
 */
package com.BELRALIA.product.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.constants.OrderStatus
import com.BELRALIA.product.fragment.OrderFragment
import com.BELRALIA.product.model.IndexEvent
import com.BELRALIA.product.model.OrderGoShoppingEvent
import de.greenrobot.event.EventBus

/**
 * All orders (Key.IS_ORDER_ALL) or the orders to deliver, in an OrderFragment.
 */
class OrderActivity : DataLoadActivity(), View.OnClickListener {
    private lateinit var mLlAb: LinearLayout

    /**
     * False when the intent has no extras or no IS_ORDER_ALL entry, and then only orders with
     * status TO_DELIVERY are shown.
     */
    private var mIsOrderAll = false

    override fun getLayoutResID(): Int {
        return R.layout.activity_order
    }

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle: Bundle = intent.extras ?: return
        mIsOrderAll = bundle.getBoolean(Key.IS_ORDER_ALL)
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.order_ll_ab)
        // The bar is as tall as the status bar plus its own y100 height, and the top padding moves
        // its content below the translucent status bar. For example, a 60px status bar and a 100px
        // y100 give a 160px bar with 60px of padding.
        mLlAb.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100)
        )
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        // OrderFragment casts ORDER_STATUS whenever it has arguments, so all orders get none.
        val fragment = OrderFragment()
        if (!mIsOrderAll) {
            val args = Bundle()
            args.putSerializable(Key.ORDER_STATUS, OrderStatus.TO_DELIVERY)
            fragment.arguments = args
        }
        supportFragmentManager.beginTransaction()
            .add(R.id.order_fl_container, fragment)
            .commit()
    }

    private fun setListener() {
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun onEventMainThread(event: OrderGoShoppingEvent) {
        EventBus.getDefault().post(IndexEvent())
        finish()
    }
}
