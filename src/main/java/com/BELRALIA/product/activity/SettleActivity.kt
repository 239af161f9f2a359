/*
 * Shows the cart lines chosen for checkout with their total, and turns them into an order. The
 * goods arrive as a parcelable list under SETTLE_GOODS and are copied into mGoodsList, which the
 * list, the total and the SETTLE_LX request all read. On success it posts CartEvent and OrderEvent
 * and opens OrderPayActivity with the new order id. It then finishes itself, so pressing back from
 * payment does not return here.
 */
package com.BELRALIA.product.activity

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.BELRALIA.common.util.Arith
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.model.Cart
import com.BELRALIA.product.model.CartEvent
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.model.OrderEvent
import com.BELRALIA.product.result.ResultSettleLogin
import com.BELRALIA.product.util.SignatureUtil
import de.greenrobot.event.EventBus

/**
 * Shows the goods to settle and their total; submitting makes the order and opens its payment.
 */
class SettleActivity : DataLoadActivity(), View.OnClickListener {
    private lateinit var mLlAb: LinearLayout
    private lateinit var mLvGoods: ListView
    private lateinit var mTvTotal: TextView

    /**
     * Filled once in loadExtraData and not changed afterwards. It stays empty if the extra is
     * missing, which gives no rows and a total of 0.
     */
    private val mGoodsList: ArrayList<Cart> = ArrayList()

    override fun getLayoutResID(): Int {
        return R.layout.activity_settle
    }

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle: Bundle = intent.extras ?: return
        val goods = bundle.getParcelableArrayList<Cart>(Key.SETTLE_GOODS)
        if (goods != null)
            mGoodsList.addAll(goods)
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.settle_ll_ab)
        mLlAb.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100)
        )
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mLvGoods = findViewById(R.id.settle_lv_goods)
        // Each row is one plain text line of name, quantity and unit price. The adapter gets a
        // mapped copy, not mGoodsList itself.
        mLvGoods.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            mGoodsList.map { "${it.name}  x${it.itemNumber}  ${it.price}" })
        mTvTotal = findViewById(R.id.settle_tv_total)
        // The total adds unit price times quantity over every line. For example, lines of 3.5 x 2
        // and 1.2 x 1 give 7.0 + 1.2 = 8.2 before formatting, and an empty list gives 0.0.
        var total = 0.0
        for (c in mGoodsList) {
            total = Arith.add(total, c.price.toDouble() * c.itemNumber)
        }
        mTvTotal.text = Arith.convert2Price(total)
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back, R.id.settle_btn_submit)
            .forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.settle_btn_submit -> loadData(API.SETTLE_LX, true)
        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.SETTLE_LX -> {
                param.addParam("token", F.mUser.token)
                // Each cart line becomes a map of goods_id and goods_number, so two lines give a
                // two-element list.
                param.addParam("items", mGoodsList.map { mapOf("goods_id" to it.itemId, "goods_number" to it.itemNumber) })
                // Unlike in registration, the signature here is built from the token alone.
                param.addParam("signature", SignatureUtil.getSignature(F.mUser.token))
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.SETTLE_LX -> {
                val result = fromJson(response, ResultSettleLogin::class.java)
                if (result.isLoginInvalid) {
                    showLoginInvalidDialog()
                    return
                }
                if (result.isSuccess) {
                    EventBus.getDefault().post(CartEvent())
                    EventBus.getDefault().post(OrderEvent())
                    val extra = Bundle()
                    extra.putLong(Key.ORDER_ID, result.orderId)
                    // OrderPayActivity reads this ORDER_ID as the order to pay.
                    switchActivity(OrderPayActivity::class.java, extra)
                    finish()
                } else {
                    // e.g. no default address
                    showToast(result.msg)
                }
            }
            else -> {
            }
        }
    }
}
