/*
 * Shows one list of orders, optionally limited to the OrderStatus passed in the fragment
 * arguments, and refreshes it on pull-to-refresh and on order and payment events. Every request
 * goes through loadData, with parameters filled in initParams and the reply handled in
 * disposeResult. The order list is refilled in place and the header/footer adapter is notified.
 * Cancelling stores the tapped position and confirms in a dialog, then sends a signed cancel
 * request built from that position and reloads the list. The to-delivery list also posts its size
 * as a ToDeliveryCntEvent so other screens can show the count.
 */
package com.BELRALIA.product.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.BELRALIA.common.dialog.OnNewClickListener
import com.BELRALIA.common.view.cptr.PtrClassicFrameLayout
import com.BELRALIA.common.view.cptr.PtrDefaultHandler
import com.BELRALIA.common.view.cptr.PtrFrameLayout
import com.BELRALIA.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.activity.OrderDetailActivity
import com.BELRALIA.product.activity.OrderPayActivity
import com.BELRALIA.product.adapter.OrderAdapter
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.constants.OrderStatus
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.model.Order
import com.BELRALIA.product.model.OrderEvent
import com.BELRALIA.product.model.OrderGoShoppingEvent
import com.BELRALIA.product.model.PayEvent
import com.BELRALIA.product.model.ToDeliveryCntEvent
import com.BELRALIA.product.result.Result
import com.BELRALIA.product.result.ResultOrderList
import com.BELRALIA.product.util.SignatureUtil

import de.greenrobot.event.EventBus

class OrderFragment : DataLoadFragment(), View.OnClickListener, OrderAdapter.OnOrderActionListener {
    /**
     * Null means no status was supplied, and the list request then carries no status filter.
     */
    private var mOrderStatus: OrderStatus? = null

    private var mLlEmpty: View? = null
    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvOrder: RecyclerView? = null

    private var mAdapter: OrderAdapter? = null
    private var mHfAdapter: RecyclerAdapterWithHF? = null
    /**
     * Handed to OrderAdapter at creation and afterwards only cleared and refilled, never
     * reassigned, so the adapter and the position lookups work on this one instance.
     */
    private var mOrderList: ArrayList<Order> = ArrayList<Order>()
    /**
     * Position of the order being cancelled: set by onOrderCancel before the dialog and read when
     * initParams builds the CANCEL_ORDER_LX request.
     */
    private var mHandledPos: Int =0

    override fun getLayoutResID(): Int {
        return R.layout.fragment_order
    }

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle = arguments
        // Without arguments the status stays null.
        bundle?.let { b ->
            mOrderStatus = b.getSerializable(Key.ORDER_STATUS) as OrderStatus
        }
    }

    private fun initView() {
        mLlEmpty = findViewById(R.id.order_ll_empty)

        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        // Only pull-down refresh is used; loading more is switched off, and its listener does
        // nothing.
        mPtrFrame?.setLoadMoreEnable(false)

        mRvOrder = findViewById(R.id.order_rv_order) as RecyclerView
        mRvOrder?.setLayoutManager(LinearLayoutManager(mContext))

        mAdapter = OrderAdapter(mContext!!, mOrderList)
        mAdapter?.setOnOrderActionListener(this)
        // Changes are announced through this wrapper's notifyDataSetChangedHF rather than on
        // mAdapter directly.
        mHfAdapter = RecyclerAdapterWithHF(mAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        mRvOrder?.setAdapter(mHfAdapter)

        // The first load comes from an automatic refresh 150 ms later, which runs onRefreshBegin
        // and so loadData(ORDER_LIST_LX).
        mPtrFrame!!.postDelayed({ mPtrFrame!!.autoRefresh() }, 150)
    }

    private fun setListener() {
        mPtrFrame?.setPtrHandler(
            object : PtrDefaultHandler() {
                override fun onRefreshBegin(frame: PtrFrameLayout) {
                    loadData(API.ORDER_LIST_LX, true)
                }
            })


        mPtrFrame?.setOnLoadMoreListener { }


        val ids = intArrayOf( R.id.order_btn_go_shopping )
        for (id in ids) {
            findViewById(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.order_btn_go_shopping ->             {
                // The click is only broadcast; whatever subscribes to OrderGoShoppingEvent decides
                // what happens.
                EventBus.getDefault().post(OrderGoShoppingEvent())
            }
            else -> {
            }
        }

    }

    /**
     * The position indexes mOrderList directly, and only the order id is passed to the detail
     * screen, as in onOrderPay.
     */
    override fun onOrderDetail( position: Int) {
        val extra = Bundle()
        extra.putLong(Key.ORDER_ID, mOrderList[position].orderId)
        switchActivity(OrderDetailActivity::class.java, extra)
    }

    override fun onOrderCancel(position: Int) {
        mHandledPos = position
        showNewAlertsDialog(R.string.confirm_to_cancel_order, R.string.dialog_no, R.string.dialog_yes, object :
            OnNewClickListener {
            override fun onLeftClick() {
            }

            override fun onRightClick() {
                // Only confirming sends the request, and initParams takes the order from
                // mHandledPos at that moment.
                loadData(API.CANCEL_ORDER_LX, true)
            }
        })
    }

    override fun onOrderPay( position: Int) {
        val extra = Bundle()
        extra.putLong(Key.ORDER_ID, mOrderList[position].orderId)
        switchActivity(OrderPayActivity::class.java, extra)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.ORDER_LIST_LX ->             {
                param.addParam("page", 1)
                param.addParam("per_page", TAKE_COUNT)
                // This is always page 1 with TAKE_COUNT items, so only the first page of orders is
                // shown.
                mOrderStatus?.let { param.addParam("status", it.status) }
            }
            API.CANCEL_ORDER_LX ->            {
                param.addParam("token", F.mUser.token)
                param.addParam("order", mOrderList[mHandledPos].orderId)
                param.addParam("reason", 3)
                // cancelling an order is signed over its order id
                val signature: String = SignatureUtil.getSignature("${mOrderList[mHandledPos].orderId}")
                param.addParam("signature", signature)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // The refresh indicator is stopped first so that it ends on every reply, including a
        // failed one.
        mPtrFrame?.refreshComplete()

        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.ORDER_LIST_LX ->             {
                val resultOrderList: ResultOrderList = fromJson(response, ResultOrderList::class.java)
                if (resultOrderList.isLoginInvalid) {
                    showLoginInvalidDialog()
                    return
                }

                if (resultOrderList.isSuccess) {
                    mOrderList.clear()
                    mOrderList.addAll(resultOrderList.order)
                    mHfAdapter?.notifyDataSetChangedHF()

                    // For example, 0 orders shows the empty view and 3 orders hides it.
                    mLlEmpty?.setVisibility(if (mOrderList.size==0) View.VISIBLE else View.GONE)

                    // Only the to-delivery list reports its size, which keeps the profile badge in
                    // step with what this tab shows.
                    if (mOrderStatus === OrderStatus.TO_DELIVERY) {
                        EventBus.getDefault().post(ToDeliveryCntEvent(mOrderList.size))
                    }
                } else {
                    showToast(resultOrderList.msg)
                }
            }

            API.CANCEL_ORDER_LX ->            {
                val resultCancel: Result = fromJson(response, Result::class.java)
                if (resultCancel.isLoginInvalid) {
                    showLoginInvalidDialog()
                    return
                }

                // A successful cancel is reflected by reloading the whole list rather than editing
                // it locally.
                if (resultCancel.isSuccess) {
                    loadData(API.ORDER_LIST_LX, false)
                } else {
                    showToast(resultCancel.msg)
                }
            }
            else -> {
            }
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

    /**
     * Order and payment events reload the list without checking login state.
     */
    fun onEventMainThread(event: OrderEvent) {
        loadData(API.ORDER_LIST_LX, false)
    }

    fun onEventMainThread(event: PayEvent) {
        loadData(API.ORDER_LIST_LX, false)
    }
}
