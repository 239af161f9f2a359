/*
 * Pays one order in two steps. The pay button requests ORDER_PAY_LX with the user token and the
 * order id, and the sign2 string from a successful reply is handed to PayTask. The order id comes
 * from the ORDER_ID extra that SettleActivity passes. PayTask runs on a new thread and its result
 * is read back on the UI thread. There, success posts PayEvent and closes the screen, and any
 * other outcome shows a toast.
 */
package com.BELRALIA.product.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.alipay.sdk.app.PayTask
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.model.PayEvent
import com.BELRALIA.product.result.ResultOrderPay
import de.greenrobot.event.EventBus

/**
 * Pays an order: the server signs it and the payment provider's SDK pays it.
 */
class OrderPayActivity : DataLoadActivity(), View.OnClickListener {
    private lateinit var mLlAb: LinearLayout

    /**
     * Stays 0 when the intent has no extras, and in that case 0 is what gets sent as the order.
     */
    private var mOrderId: Long = 0

    override fun getLayoutResID(): Int {
        return R.layout.activity_order_pay
    }

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle: Bundle = intent.extras ?: return
        mOrderId = bundle.getLong(Key.ORDER_ID)
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.order_pay_ll_ab)
        mLlAb.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100)
        )
        mLlAb.setPadding(0, statusBarHeight, 0, 0)
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back, R.id.order_pay_btn_pay)
            .forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.order_pay_btn_pay -> loadData(API.ORDER_PAY_LX, true)
        }
    }

    /**
     * The SDK blocks until the payment ends, so it runs off the main thread.
     */
    private fun pay(orderInfo: String) {
        Thread {
            val result = PayTask(this).payV2(orderInfo, true)
            runOnUiThread {
                // Only a resultStatus of "9000" counts as paid. Any other value, or no such key in
                // the map, shows pay_failed and leaves the screen open for another try.
                if (result["resultStatus"] == "9000") {
                    EventBus.getDefault().post(PayEvent())
                    finish()
                } else {
                    showToast(R.string.pay_failed)
                }
            }
        }.start()
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.ORDER_PAY_LX -> {
                param.addParam("token", F.mUser.token)
                param.addParam("order", mOrderId)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response means the request itself failed, so nothing is parsed.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.ORDER_PAY_LX -> {
                val result = fromJson(response, ResultOrderPay::class.java)
                // An expired login is checked before isSuccess, so the login dialog takes priority
                // over the server's message.
                if (result.isLoginInvalid) {
                    showLoginInvalidDialog()
                    return
                }
                if (result.isSuccess) {
                    pay(result.sign2)
                } else {
                    showToast(result.msg)
                }
            }
            else -> {
            }
        }
    }
}
