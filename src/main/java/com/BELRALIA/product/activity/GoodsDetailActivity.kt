/*
 * Loads one product by the Key.PRODUCT_ID extra and shows its name, price text and photo. Only a
 * successful load sets mGoods. Buying packs the product into a one-item settle list. A logged-in
 * user goes straight to settlement; a guest goes to login with the same bundle and
 * F.guestLoginOrder set.
 */
package com.BELRALIA.product.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.BELRALIA.common.util.ImageLoaderUtil
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.model.Cart
import com.BELRALIA.product.model.Cart_Product
import com.BELRALIA.product.model.Default_Photo
import com.BELRALIA.product.model.Goods
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.result.ResultProductDetail

/**
 * The goods in Key.PRODUCT_ID: name, price and photo; buy now settles it, a guest logs in first.
 */
class GoodsDetailActivity : DataLoadActivity(), View.OnClickListener {
    private lateinit var mLlAb: LinearLayout
    private lateinit var mImgPhoto: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mTvPrice: TextView
    private var mGoods: Goods? = null

    override fun getLayoutResID() = R.layout.activity_goods_detail

    override fun init() {
        initView()
        setListener()
        loadData(API.PRODUCT_DETAIL_LX, true)
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.goods_detail_ll_ab)
        // The bar is the status bar height plus y100 tall, padded down past the translucent status
        // bar.
        mLlAb.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mImgPhoto = findViewById(R.id.goods_detail_img_photo)
        mTvName = findViewById(R.id.goods_detail_tv_name)
        mTvPrice = findViewById(R.id.goods_detail_tv_price)
    }

    private fun setListener() {
        for (id in intArrayOf(R.id.btn_back, R.id.goods_detail_btn_buy)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.goods_detail_btn_buy -> buyNow()
        }
    }

    private fun buyNow() {
        // A tap before the detail has arrived does nothing.
        val goods = mGoods ?: return
        val bundle = Bundle()
        // The entry has quantity 1, and its Cart_Product fields are empty strings and zeros except
        // the photo URL.
        bundle.putParcelableArrayList(Key.SETTLE_GOODS, arrayListOf(Cart(goods.goodsId, goods.goodsName,
                goods.goodsPrice, 1, Cart_Product("", "", 0, 0.0, "", Default_Photo(goods.default_photo.imageUrl, "")))))
        if (F.isLogin()) {
            switchActivity(SettleActivity::class.java, bundle)
        } else {
            // Set just before opening the login; F.isGuestLoginOrder clears it on its first read.
            F.guestLoginOrder = true
            // The bundle still holds SETTLE_GOODS, so the login screen receives the goods as well.
            bundle.putBoolean(Key.FROM_GOODS_DETAIL, true)
            switchActivity(LoginActivity::class.java, bundle)
        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            // A missing extra sends id 0.
            API.PRODUCT_DETAIL_LX -> param.addParam("id", intent.getLongExtra(Key.PRODUCT_ID, 0))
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
            API.PRODUCT_DETAIL_LX -> {
                val result = fromJson(response, ResultProductDetail::class.java)
                if (result.isSuccess) {
                    val goods = result.product!!
                    mGoods = goods
                    mTvName.text = goods.goodsName
                    // The price text is shown exactly as the response gives it.
                    mTvPrice.text = goods.goodsPrice
                    ImageLoaderUtil.display(goods.default_photo.imageUrl, mImgPhoto)
                } else {
                    showToast(result.msg)
                }
            }
            else -> {
            }
        }
    }
}
