/*
 * Loads the products of the Key.CATEGORY_ID category into a two-column grid and takes the title
 * from the response. Tapping a product opens its detail; its add button adds one unit to the cart,
 * through the server when logged in and into F.cartList otherwise. mHandledPos carries the tapped
 * position from onGoodsAddCart to addCartLocal, or to initParams for ADD_ITEM_LX. Both paths end
 * with a success toast and a CartEvent posted to EventBus.
 */
package com.BELRALIA.product.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.adapter.GoodsGridAdapter
import com.BELRALIA.product.adapter.OnGoodsActionListener
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.model.Cart
import com.BELRALIA.product.model.CartEvent
import com.BELRALIA.product.model.Cart_Product
import com.BELRALIA.product.model.Default_Photo
import com.BELRALIA.product.model.Goods
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.result.Result
import com.BELRALIA.product.result.ResultProductList
import com.BELRALIA.product.util.SignatureUtil

import de.greenrobot.event.EventBus

/**
 * The goods of the category in Key.CATEGORY_ID, in a grid; a tap opens the goods, its button adds
 * it to the cart as the home page does.
 */
open class GoodsListActivity : DataLoadActivity(), View.OnClickListener, OnGoodsActionListener {
    private lateinit var mLlAb: LinearLayout
    private lateinit var mTvTitle: TextView
    private lateinit var mRvGoods: RecyclerView
    private lateinit var mAdapter: GoodsGridAdapter
    private val mGoodsList = ArrayList<Goods>()
    /**
     * Holds the position of the last add-to-cart tap; it must still index the same goods when the
     * request parameters are built.
     */
    private var mHandledPos = 0

    override fun getLayoutResID() = R.layout.activity_goods_list

    override fun init() {
        initView()
        setListener()
        loadData(API.PRODUCT_LIST_LX, true)
    }

    protected fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.goods_list_ll_ab)
        mLlAb.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mTvTitle = findViewById(R.id.goods_list_tv_title)
        mRvGoods = findViewById(R.id.goods_list_rv_goods)
        mRvGoods.layoutManager = GridLayoutManager(this, 2)
        // The adapter gets mGoodsList, which disposeResult refills before calling
        // notifyDataSetChanged.
        mAdapter = GoodsGridAdapter(this, mGoodsList)
        mRvGoods.adapter = mAdapter
    }

    protected fun setListener() {
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        mAdapter.setOnGoodsActionListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun onGoodsDetail(position: Int) {
        val extra = Bundle()
        // Only the id is passed; the detail screen loads everything else itself.
        extra.putLong(Key.PRODUCT_ID, mGoodsList[position].goodsId)
        switchActivity(GoodsDetailActivity::class.java, extra)
    }

    override fun onGoodsAddCart(position: Int) {
        mHandledPos = position
        // A guest's cart stays on the device; a logged-in user's cart goes to the server.
        if (F.isLogin()) {
            loadData(API.ADD_ITEM_LX, true)
        } else {
            addCartLocal()
        }
    }

    private fun addCartLocal() {
        val goods = mGoodsList[mHandledPos]
        // A one-unit entry whose Cart_Product fields are empty strings and zeros except the photo
        // URL.
        val cart = Cart(goods.goodsId, goods.goodsName, goods.goodsPrice, 1,
                Cart_Product("", "", 0, 0.0, "", Default_Photo(goods.default_photo.imageUrl, "")))
        // indexOf compares with Cart.equals: a matching entry gets one more unit (1 becomes 2),
        // otherwise the new entry is appended with 1.
        val index = F.cartList.indexOf(cart)
        if (index >= 0) {
            F.cartList[index].itemNumber++
        } else {
            F.cartList.add(cart)
        }
        // Saved at once, because F.init restores F.cartList from preferences on the next start.
        F.saveCartLocal()

        showToast(R.string.add_cart_success)
        EventBus.getDefault().post(CartEvent())
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.PRODUCT_LIST_LX -> {
                // A missing category extra sends 0.
                param.addParam("category", intent.getLongExtra(Key.CATEGORY_ID, 0))
            }
            API.ADD_ITEM_LX -> {
                val goodsId = mGoodsList[mHandledPos].goodsId
                param.addParam("token", F.mUser.token)
                param.addParam("goods_id", goodsId)
                param.addParam("goods_number", 1)
                // The signature covers the goods id and the quantity as strings, the same values
                // sent as goods_id and goods_number, so changing goods_number means changing the
                // "1" here too.
                param.addParam("signature", SignatureUtil.getSignature(goodsId.toString(), "1"))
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
            API.PRODUCT_LIST_LX -> {
                val result = fromJson(response, ResultProductList::class.java)
                if (result.isSuccess) {
                    // The title comes from the response, not from the intent.
                    mTvTitle.text = result.categoryName
                    // The list is replaced rather than appended to, so a reload shows no
                    // duplicates.
                    mGoodsList.clear()
                    mGoodsList.addAll(result.products)
                    mAdapter.notifyDataSetChanged()
                } else {
                    showToast(result.msg)
                }
            }
            API.ADD_ITEM_LX -> {
                val result = fromJson(response, Result::class.java)
                // An expired login opens the dialog and stops there, with no toast.
                if (result.isLoginInvalid) {
                    showLoginInvalidDialog()
                    return
                }
                if (result.isSuccess) {
                    showToast(R.string.add_cart_success)
                    // The same toast and event as addCartLocal, so both paths end the same way.
                    EventBus.getDefault().post(CartEvent())
                } else {
                    showToast(result.msg)
                }
            }
            else -> {
            }
        }
    }
}
