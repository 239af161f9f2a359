/*
 * Shows one ordered item and lets the user rate and review it, or shows an earlier review
 * read-only. The order id and the item, as JSON, come from the launching intent's extras and fill
 * the header views in initView. Tapping submit copies the star rating and text into fields, then
 * calls loadData with ADD_REVIEW_LX. initParams builds that request from those fields.
 * disposeResult closes the screen on success, shows a login dialog when the session is invalid, or
 * toasts the server message.
 */
package com.BELRALIA.product.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.BELRALIA.common.util.ImageLoaderUtil
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.model.OrderGoods
import com.BELRALIA.product.result.Result
import com.BELRALIA.product.util.SignatureUtil

class EvaluateActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var imgPhoto: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvQuantity: TextView
    private lateinit var mRatingBar: RatingBar
    private lateinit var mEtContent: EditText
    private lateinit var mBtnSubmit: TextView
    private lateinit var mLlAb: LinearLayout

    /**
     * Filled only from the intent extras; they stay 0 and null when the activity starts without
     * extras, and initView then skips filling the item views.
     */
    private var mOrderId: Long = 0
    private var mGoods: OrderGoods? = null
    /**
     * mScore and mContent are captured at the moment of the submit tap, so initParams sends those
     * values even if the views change later.
     */
    private var mScore: Int = 0
    private var mContent = ""


    override fun getLayoutResID(): Int {
        return R.layout.activity_evaluate
    }

    override fun init() {
        // Order matters: initView and setListener both read mGoods, so the extras must be loaded
        // first.
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle = intent.extras
        if (bundle != null) {
            mOrderId = bundle.getLong(Key.ORDER_ID)
            // If extras exist but hold no ORDER_GOODS string, the !! throws and the screen fails
            // to open.
            mGoods = fromJson(bundle.getString(Key.ORDER_GOODS)!!, OrderGoods::class.java)
        }
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)

        mLlAb = findViewById(R.id.evaluate_ll_ab)
        // Header height is the status bar height plus the y100 dimension, and the top padding
        // equals the status bar height, so the header's content sits below the translucent status
        // bar; e.g. a 72 px bar and a 100 px dimension give a 172 px header with 72 px padding.
        mLlAb.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight
                + resources.getDimensionPixelSize(R.dimen.y100)))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        imgPhoto = findViewById(R.id.evaluate_img_photo)
        tvName = findViewById(R.id.evaluate_tv_name)
        tvQuantity = findViewById(R.id.evaluate_tv_quantity)
        mRatingBar = findViewById(R.id.evaluate_rb_stars)
        mEtContent = findViewById(R.id.evaluate_et_content)
        mBtnSubmit = findViewById(R.id.evaluate_btn_submit)

        if (mGoods != null) {
            val url = mGoods!!.imageUrl
            ImageLoaderUtil.display(url, imgPhoto)
            tvName.text = mGoods!!.name
            tvQuantity.text = mGoods!!.total_amount.toString()

            // An existing review is shown read-only
            val reviewScore = mGoods!!.reviewScore
            // A score of exactly 0 means no review yet; any other value makes the rating bar
            // display-only, fills in the saved text and hides the submit button.
            if (reviewScore != 0f) {
                mRatingBar.rating = reviewScore
                mRatingBar.setIsIndicator(true)
                mEtContent.setText(mGoods!!.reviewContent)
                mBtnSubmit.visibility = View.GONE
            }
        }


    }

    private fun setListener() {
        // Only when there is no saved review text does the field become focusable on touch;
        // returning false lets the touch continue to the EditText's own handling.
        if (TextUtils.isEmpty(mGoods?.reviewContent)) {
            for (id in intArrayOf(R.id.evaluate_et_content)) {
                findViewById<View>(id).setOnTouchListener { v, event ->
                    v.isFocusable = true
                    v.isFocusableInTouchMode = true
                    false
                }
            }
        }

        // The rating never drops below one star
        mRatingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
            if (rating == 0f) {
                // Setting the rating here fires this listener again with 1, which is left
                // unchanged, so the reset does not loop.
                mRatingBar.rating = 1f
            }
        }

        for (id in intArrayOf(R.id.btn_back, R.id.evaluate_btn_submit)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.evaluate_btn_submit -> {
                // toInt truncates, so a rating of 3.5 is sent as 3.
                mScore = mRatingBar.rating.toInt()
                mContent = mEtContent.text.toString()

                // initParams fills the request for this API constant, and disposeResult handles
                // its reply under the same constant.
                loadData(API.ADD_REVIEW_LX, true)
            }
        }
    }


    override fun initParams(param: MParam) {
        when (param.api) {
            API.ADD_REVIEW_LX -> {
                param.addParam("token", F.mUser.token)
                param.addParam("order", mOrderId)
                // When mGoods is null, the safe call yields null and toString sends the text
                // "null".
                param.addParam("item_id", mGoods?.goodsId.toString())
                param.addParam("is_anonymous", mScore)
                param.addParam("review", mContent)

                // The signed string is the order id, goods id and score joined with no separator;
                // e.g. order 12, goods 5 and score 4 sign "1254".
                val signature = SignatureUtil.getSignature("$mOrderId${mGoods?.goodsId}$mScore")
                param.addParam("signature", signature)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response is treated as a failed request before any parsing.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.ADD_REVIEW_LX -> {
                val result = fromJson(response, Result::class.java)
                // The login check runs before the success check, so an invalid session shows the
                // dialog instead of a toast.
                if (result.isLoginInvalid) {
                    showLoginInvalidDialog()
                    return
                }
                if (result.isSuccess) {
                    finish()
                } else {
                    showToast(result.msg)
                }
            }
            else -> {}
        }
    }
}
