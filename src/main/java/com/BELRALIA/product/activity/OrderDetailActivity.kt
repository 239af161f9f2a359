/*
 * Shows one order's details. It reads the order id from the launching intent, requests the detail
 * API, then fills the receiver, goods list, price, status and action views from the parsed result.
 * Cancel and pay actions start from this screen. A successful cancel reloads the detail and posts
 * an OrderEvent. A PayEvent received through EventBus triggers the same reload. mGoodsList is
 * owned here and shared by reference with OrderGoodsAdapter, so it is refilled in place rather
 * than replaced.
 */
package com.BELRALIA.product.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.BELRALIA.common.dialog.OnNewClickListener
import com.BELRALIA.common.util.Arith
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.R
import com.BELRALIA.product.adapter.OrderGoodsAdapter
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.model.OrderEvent
import com.BELRALIA.product.model.OrderGoods
import com.BELRALIA.product.model.PayEvent
import com.BELRALIA.product.result.Result
import com.BELRALIA.product.result.ResultOrderDetail

import de.greenrobot.event.EventBus

/**
 * 订单详情
 */
class OrderDetailActivity : DataLoadActivity(), View.OnClickListener, OrderGoodsAdapter.OnOrderGoodsAction {

    /**
     * Top bar, resized in initView to sit under the translucent status bar.
     */
    private lateinit var mLlAb: LinearLayout
    /**
     * Made visible only at the end of setOrderDetail, once a successful detail response has filled
     * the views.
     */
    private lateinit var mLlContent: View

    private lateinit var mTvReceiver: TextView
    private lateinit var mTvPhone: TextView
    private lateinit var mTvAddress: TextView
    private lateinit var mTvTaxNo: TextView
    private lateinit var mTvNo: TextView

    private lateinit var mRvGoods: RecyclerView
    private lateinit var mAdapter: OrderGoodsAdapter
    /**
     * The same list instance is handed to mAdapter, so later updates must mutate it and then
     * notify the adapter.
     */
    private val mGoodsList: ArrayList<OrderGoods> = ArrayList()

    private lateinit var mTvTotalGoodsPrice: TextView
    private lateinit var mTvDeliveryFee: TextView
    private lateinit var mTvActualPayInteger: TextView
    private lateinit var mTvActualPayDecimal: TextView

    private lateinit var mTvStatus: TextView
    private lateinit var mTvPayMethod: TextView
    private lateinit var mTvCreateTime: TextView
    private lateinit var mLlExpectArrivalDate: View
    private lateinit var mTvExpectArrivalDate: TextView
    private lateinit var mTvComment: TextView

    private lateinit var mLlAction: View
    private lateinit var mBtnPay: TextView

    /**
     * Stays 0 when the intent carries no extras; it is sent as the "order" parameter for both
     * detail and cancel requests.
     */
    private var mOrderId: Long = 0

    override fun getLayoutResID(): Int {
        return R.layout.activity_order_detail
    }

    /**
     * Order matters: mOrderId must be read before loadData builds parameters, and views and
     * mAdapter must exist before setListener touches them.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
        loadData(API.ORDER_DETAIL_LX, true)
    }

    /**
     * 加载从上个页面传递过来的数据
     */
    private fun loadExtraData() {
        // With no extras this returns early and mOrderId keeps its default of 0.
        val bundle: Bundle = intent.extras ?: return
        mOrderId = bundle.getLong(Key.ORDER_ID)
    }

    private fun initView() {
        // 设置沉浸式布局
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)

        mLlAb = findViewById(R.id.order_detail_ll_ab)
        // Height is status bar plus the y100 dimension, for example 72 px + 120 px = 192 px, and
        // the 72 px top padding keeps the bar's content below the status bar.
        mLlAb.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100)
        )
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mLlContent = findViewById(R.id.order_detail_ll_content)

        mTvReceiver = findViewById(R.id.order_detail_tv_receiver)
        mTvPhone = findViewById(R.id.order_detail_tv_phone)
        mTvAddress = findViewById(R.id.order_detail_tv_address)
        mTvTaxNo = findViewById(R.id.order_detail_tv_taxno)
        mTvNo = findViewById(R.id.order_detail_tv_no)

        mRvGoods = findViewById(R.id.order_detail_rv_goods)
        mRvGoods.layoutManager = LinearLayoutManager(this)
        mAdapter = OrderGoodsAdapter(this, 0, mGoodsList, true)
        mRvGoods.adapter = mAdapter
        mRvGoods.isFocusable = false

        mTvTotalGoodsPrice = findViewById(R.id.order_detail_tv_total_goods_price)
        mTvDeliveryFee = findViewById(R.id.order_detail_tv_delivery_fee)
        mTvActualPayInteger = findViewById(R.id.order_detail_tv_actual_pay_integer)
        mTvActualPayDecimal = findViewById(R.id.order_detail_tv_actual_pay_decimal)

        mTvStatus = findViewById(R.id.order_detail_tv_status)
        mTvPayMethod = findViewById(R.id.order_detail_tv_pay_method)
        mTvCreateTime = findViewById(R.id.order_detail_tv_create_time)
        mLlExpectArrivalDate = findViewById(R.id.order_detail_ll_expect_arrival_date)
        mTvExpectArrivalDate = findViewById(R.id.order_detail_tv_expect_arrival_date)
        mTvComment = findViewById(R.id.order_detail_tv_comment)

        mLlAction = findViewById(R.id.order_detail_ll_action)
        mBtnPay = findViewById(R.id.order_detail_btn_pay)
    }

    private fun setListener() {
        // Each id is looked up and routed to onClick; a missing view here would throw.
        intArrayOf(
                R.id.btn_back,
                R.id.order_detail_btn_cancel,
                R.id.order_detail_btn_pay
        ).forEach { findViewById<View>(it).setOnClickListener(this) }
        mAdapter.setOnOrderGoodsAction(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {//返回
                finish()
            }
            R.id.order_detail_btn_cancel -> {//取消订单
                // The left button only closes the dialog, and the right button sends the cancel
                // request.
                showNewAlertsDialog(R.string.confirm_to_cancel_order, R.string.dialog_no, R.string.dialog_yes,
                        object : OnNewClickListener {
                            override fun onLeftClick() {
                            }

                            override fun onRightClick() {
                                loadData(API.CANCEL_ORDER_LX, true)
                            }

                        })
            }
            R.id.order_detail_btn_pay -> {//去支付
                // Forwards the same extras, so the pay screen receives the same ORDER_ID.
                switchActivity(OrderPayActivity::class.java, intent.extras)
            }
        }
    }

    override fun onOrderGoodsEvaluate(position: Int) {
        // Copies the extras into a new Bundle so this activity's intent is not changed, then adds
        // the chosen goods entry as JSON; position must index into mGoodsList.
        switchActivity(EvaluateActivity::class.java, Bundle(intent.extras).apply { putString(Key.ORDER_GOODS, toJson(mGoodsList[position])) })
    }

    /**
     * Supplies request parameters per API; the cancel request sends a fixed reason value of 3
     * alongside the order id.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.ORDER_DETAIL_LX -> {
                param.addParam("order", mOrderId)
            }
            API.CANCEL_ORDER_LX -> {//取消订单
                param.addParam("reason", 3)//取消理由
                param.addParam("order", mOrderId)//订单ID
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response is treated as a failed request for either API.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.ORDER_DETAIL_LX -> {
                val orderDetail: ResultOrderDetail = fromJson(response, ResultOrderDetail::class.java)
                // Any status but success is shown to the user as the toast message.
                if (!orderDetail.isSuccess) {
                    showToast(orderDetail.status.toString())
                    return
                }
                setOrderDetail(orderDetail)
            }
            API.CANCEL_ORDER_LX -> {
                val resultCancel: Result = fromJson(response, Result::class.java)
                if (!resultCancel.isSuccess) {
                    showToast(resultCancel.msg)
                    return
                }
                // After a successful cancel, the detail is reloaded so the status and buttons
                // update, and list screens are told through OrderEvent.
                loadData(API.ORDER_DETAIL_LX, true)
                EventBus.getDefault().post(OrderEvent())//通知订单列表
            }
            else -> {
            }
        }
    }

    private fun setOrderDetail(data: ResultOrderDetail?) {
        if (data == null) {
            return
        }

        mTvNo.text = data.order.orderNo
        mTvReceiver.text = data.order.consignee.name
        mTvPhone.text = data.order.consignee.mobile
        mTvAddress.text = data.order.address
        mTvTaxNo.text = data.order.consignee.zip_code

        // Cleared and refilled in place because the adapter holds this exact list.
        mGoodsList.clear()
        mGoodsList.addAll(data.order.goods)
        mAdapter.notifyDataSetChanged()

        // 计算商品总价格
        var total = 0.0
        // Sums product_price over every goods entry, for example 12.5 + 30.0 = 42.5, which is then
        // formatted by Arith.convert2Price.
        for (g in data.order.goods) {
            total += g.product_price
        }
        mTvTotalGoodsPrice.text = Arith.convert2Price(total)
        mTvDeliveryFee.text = Arith.convert2Price(data.order.shipping.price)
        // The amount paid is tax plus total; shipping is shown separately from its own field.
        val actualPay = Arith.add(data.order.tax, data.order.total)
        val actualPayStr = Arith.convert2Price(actualPay)
        // 支付金额显示格式：xx.xx
        if (actualPayStr.contains(".")) {
            val array: List<String> = actualPayStr.split(".")
            mTvActualPayInteger.text = array[0]
            mTvActualPayDecimal.text = ".${array[1]}"
        } else {
            mTvActualPayInteger.text = actualPayStr
        }

        // Any status code outside the listed five falls back to the text for 10.
        val status: Int = when (data.order.oStatus) {
            10 -> R.string.order_status_txt_10
            20 -> R.string.order_status_txt_20
            30 -> R.string.order_status_txt_30
            80 -> R.string.order_status_txt_80
            90 -> R.string.order_status_txt_90
            else -> R.string.order_status_txt_10
        }
        mTvStatus.setText(status)
        // The adapter gets the raw status code so its rows can depend on the order state.
        mAdapter.setOrderStatus(data.order.oStatus)

        // Status 30 selects the cash_on_delivery text; every other status selects pay_on_line.
        mTvPayMethod.setText(if (data.order.oStatus==30) R.string.cash_on_delivery else R.string.pay_on_line)//货到付款
        mTvCreateTime.text = data.order.created_at

        // The expected-arrival row is shown only for status 20, with its date taken from
        // finish_at.
        mLlExpectArrivalDate.visibility = if (data.order.oStatus == 20)  View.VISIBLE else View.GONE
        mTvExpectArrivalDate.text = data.order.finish_at

        mTvComment.text = data.order.address

        // The cancel/pay action area and the pay button appear only for status 10, so both actions
        // are reachable only in that state.
        mLlAction.visibility = if (data.order.oStatus == 10) View.VISIBLE else View.GONE
        mBtnPay.visibility = if (data.order.oStatus == 10) View.VISIBLE else View.GONE

        mLlContent.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here pairs with unregister in onDestroy, so events stop after the activity
        // is destroyed.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus delivers PayEvent to this method on the main thread by its name, and the reload
     * refreshes the status after payment.
     */
    fun onEventMainThread(event: PayEvent) {
        // 支付成功后刷新订单状态
        loadData(API.ORDER_DETAIL_LX, true)
    }
}
