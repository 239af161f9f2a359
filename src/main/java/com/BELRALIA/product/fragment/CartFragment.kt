/*
 * Shows the cart lines as text rows with their total and passes them on to checkout. init loads
 * once, and loadCart picks by F.isLogin() between a CART_LX request, whose answer arrives in
 * disposeResult, and F.cartList. Both paths end in setCartData, which refills mCartList, the list
 * adapter and the total. The settle button hands mCartList on as the SETTLE_GOODS extra. CartEvent
 * and LoginChangeEvent, received through EventBus between onCreate and onDestroy, run loadCart
 * again.
 */
package com.BELRALIA.product.fragment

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
import com.BELRALIA.product.activity.LoginActivity
import com.BELRALIA.product.activity.SettleActivity
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.model.Cart
import com.BELRALIA.product.model.CartEvent
import com.BELRALIA.product.model.LoginChangeEvent
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.result.ResultCart

import de.greenrobot.event.EventBus

/**
 * The cart: the server's cart when logged in, the local F.cartList as a guest, with the total.
 */
class CartFragment : DataLoadFragment(), View.OnClickListener {

    private var mLlAb: LinearLayout? = null
    private var mLvGoods: ListView? = null
    private var mTvTotal: TextView? = null

    private val mCartList: ArrayList<Cart> = ArrayList<Cart>()

    override fun getLayoutResID(): Int {
        return R.layout.fragment_cart
    }

    override fun init() {
        initView()
        setListener()
        loadCart()
    }

    private fun initView() {
        // The status bar belongs to the activity, so onHiddenChanged sets it the same way each
        // time this tab comes back into view.
        StatusBarCompat.translucentStatusBar(activity!!, true)
        StatusBarCompat.changeToLightStatusBar(activity!!)
        mLlAb = findViewById(R.id.cart_ll_ab) as LinearLayout
        // The bar's height is the status bar height plus the y100 dimension, and its top padding
        // is the status bar height, so its content sits below the translucent status bar.
        mLlAb?.setLayoutParams(
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getStatusBarHeight() + resources.getDimensionPixelSize(R.dimen.y100)
            )
        )
        mLlAb?.setPadding(0, getStatusBarHeight(), 0, 0)

        mLvGoods = findViewById(R.id.cart_lv_goods) as ListView
        mTvTotal = findViewById(R.id.cart_tv_total) as TextView
    }

    private fun setListener() {
        findViewById(R.id.cart_btn_settle).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.cart_btn_settle -> {
                val extra = Bundle()
                // mCartList goes as parcels; each Cart writes the string that F.toJson gives, see
                // Cart.writeToParcel.
                extra.putParcelableArrayList(Key.SETTLE_GOODS, mCartList)
                if (F.isLogin()) {
                    switchActivity(SettleActivity::class.java, extra)
                } else {
                    // LoginActivity opens SettleActivity with these goods after the login.
                    F.guestLoginOrder = true
                    switchActivity(LoginActivity::class.java, extra)
                }
            }
            else -> {
            }
        }
    }

    private fun loadCart() {
        if (F.isLogin()) {
            // false means no loading dialog is shown for this request.
            loadData(API.CART_LX, false)
        } else {
            setCartData(F.cartList)
        }
    }

    private fun setCartData(list: List<Cart>) {
        // Clearing before addAll keeps mCartList equal to the latest list rather than piling up
        // reloads.
        mCartList.clear()
        mCartList.addAll(list)
        mLvGoods?.setAdapter(ArrayAdapter(mContext!!, android.R.layout.simple_list_item_1,
            mCartList.map { "${it.name}  x${it.itemNumber}  ${it.price}" }))
        var total = 0.0
        for (c in mCartList) {
            total = Arith.add(total, c.price.toDouble() * c.itemNumber)
        }
        mTvTotal?.setText(Arith.convert2Price(total))
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.CART_LX -> {
                param.addParam("token", F.mUser.token)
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
            API.CART_LX -> {
                val resultCart: ResultCart = fromJson(response, ResultCart::class.java)
                // This is checked before isSuccess. The dialog's listener is logout, which posts
                // LoginChangeEvent, and onEventMainThread then runs loadCart again.
                if (resultCart.isLoginInvalid) {
                    showLoginInvalidDialog()
                    return
                }
                if (resultCart.isSuccess) {
                    setCartData(resultCart.items)
                } else {
                    showToast(resultCart.msg)
                }
            }
            else -> {
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            StatusBarCompat.translucentStatusBar(activity!!, true)
            StatusBarCompat.changeToLightStatusBar(activity!!)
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
     * EventBus finds this handler by the onEventMainThread name and calls it on the main thread,
     * so the name must stay; any cart change rebuilds the list.
     */
    fun onEventMainThread(event: CartEvent) {
        loadCart()
    }

    /**
     * A login or logout switches between the server's cart and the local one.
     */
    fun onEventMainThread(event: LoginChangeEvent) {
        loadCart()
    }
}
