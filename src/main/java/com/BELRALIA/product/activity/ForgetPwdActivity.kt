/*
 * Recovers a password by phone: the user requests a verification code, enters it, and gets the
 * password back. Each button tap validates the fields, stores the phone and code in mPhone and
 * mCaptcha, and calls loadData with AUTH_CODE_2 or FIND_PWD. initParams builds the matching
 * request, and disposeResult handles its reply. A successful code request starts a 60-second
 * TimeCount that keeps the send button disabled, and onDestroy cancels it. A successful recovery
 * returns the phone and password to the calling activity as a RESULT_OK intent after a two-second
 * delay.
 */
package com.BELRALIA.product.activity

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.result.Result
import com.BELRALIA.product.result.ResultFindPwd
import com.BELRALIA.product.util.SignatureUtil

class ForgetPwdActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mEtPhone: EditText
    private lateinit var mBtnGetCaptcha: TextView
    private lateinit var mEtCaptcha: EditText
    private lateinit var mLlAb: LinearLayout

    /**
     * Read from the fields at each tap, so each request uses the text present at that moment.
     */
    private var mPhone = ""
    private var mCaptcha = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_forget_pwd
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)

        mLlAb = findViewById(R.id.forget_pwd_ll_ab)
        // Header height is the status bar height plus the y100 dimension, and the top padding of
        // the status bar height keeps its content below the translucent status bar.
        mLlAb.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight
                + resources.getDimensionPixelSize(R.dimen.y100)))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mEtPhone = findViewById(R.id.forget_pwd_et_phone)
        mBtnGetCaptcha = findViewById(R.id.forget_pwd_btn_get_captcha)
        mEtCaptcha = findViewById(R.id.forget_pwd_et_captcha)

    }

    private fun setListener() {
        for (id in intArrayOf(R.id.forget_pwd_et_phone, R.id.forget_pwd_et_captcha)) {
            // Both fields become focusable on their first touch; returning false passes the touch
            // on to the normal EditText handling.
            findViewById<View>(id).setOnTouchListener { v, event ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }

        for (id in intArrayOf(R.id.btn_back, R.id.forget_pwd_btn_get_captcha, R.id.forget_pwd_btn_submit)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.forget_pwd_btn_get_captcha -> {
                checkBeforeGetCaptcha()
            }
            R.id.forget_pwd_btn_submit -> {
                checkBeforeSubmit()
            }
        }
    }

    private fun checkBeforeGetCaptcha() {
        mPhone = mEtPhone.text.toString()

        // Only emptiness is checked; non-empty text of any length or content is accepted.
        if(TextUtils.isEmpty(mPhone)){
            showToast(R.string.pls_input_phone_err)
            return
        }

        // Nine-digit numbers get the +34 country code
        if (mPhone.length == 9) mPhone = "+34" + mPhone
        // Only an input of exactly nine characters is prefixed, which makes it twelve characters
        // long; input of any other length is sent unchanged.
        loadData(API.AUTH_CODE_2, true)
    }

    private fun checkBeforeSubmit() {
        // This path reads the phone text as typed and adds no prefix, so a nine-character entry is
        // sent and signed here without it.
        mPhone = mEtPhone.text.toString()
        mCaptcha = mEtCaptcha.text.toString()

        if(TextUtils.isEmpty(mPhone)){
            showToast(R.string.pls_input_phone_err)
            return
        }

        if(TextUtils.isEmpty(mCaptcha)){
            showToast(R.string.pls_input_captcha_err)
            return
        }

        // Only emptiness of both fields is checked before the request goes out.
        loadData(API.FIND_PWD, true)
    }

    override fun initParams(param: MParam) {

        when (param.api) {
            API.AUTH_CODE_2 -> {
                param.addParam("phonenumber", mPhone)
                // The signed string is the phone string alone, the same value sent as phonenumber.
                val signature = SignatureUtil.getSignature(mPhone)
                param.addParam("signature", signature)
            }
            API.FIND_PWD -> {
                param.addParam("phonenumber", mPhone)
                param.addParam("authcode", mCaptcha)
                val signature = SignatureUtil.getSignature(mPhone)
                param.addParam("signature", signature)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {

        // A null response means the request failed; nothing is parsed.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.AUTH_CODE_2 -> {
                val resultCaptcha = fromJson(response, Result::class.java)
                // On a failed code request the countdown is not started, so the send button stays
                // enabled for another try.
                if (!resultCaptcha.isSuccess) {
                    showToast(resultCaptcha.msg)
                    return
                }
                showToast(R.string.msg_send_ok)
                startCountDownForNextSend()
            }
            API.FIND_PWD -> {
                val resultFindPwd = fromJson(response, ResultFindPwd::class.java)
                // Checked before success, so an invalid session shows the dialog and returns
                // without a toast.
                if (resultFindPwd.isLoginInvalid) {
                    showLoginInvalidDialog()
                    return
                }
                if (resultFindPwd.isSuccess) {
                    // The password follows the first four characters
                    val pwd = resultFindPwd.alibaba.substring(4)
                    showToast(R.string.find_pwd_success)
                    // The two-second delay keeps the success toast visible before finish; the
                    // caller receives mPhone as set by checkBeforeSubmit, which is the field text
                    // with no prefix.
                    Handler().postDelayed({
                        val data = Intent()
                        data.putExtra(Key.FIND_PWD_PHONE, mPhone)
                        data.putExtra(Key.FIND_PWD_PWD, pwd)
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }, 2000)
                } else {
                    showToast(resultFindPwd.msg)
                }
            }

            else -> {}
        }


    }

    /**
     * Null until the first successful code request; each later success replaces it with a fresh
     * timer.
     */
    private var mTimeCount: TimeCount? = null

    private fun startCountDownForNextSend() {
        // 60,000 ms in total with 1,000 ms ticks gives about one label update per second.
        mTimeCount = TimeCount(60000, 1000)
        mTimeCount!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from touching the button after the screen is destroyed;
        // the safe call covers the case where no code was ever requested.
        mTimeCount?.cancel()
    }

    inner class TimeCount : CountDownTimer {
        constructor(millisInFuture: Long, countDownInterval: Long) : super(millisInFuture, countDownInterval)

        override fun onTick(millisUntilFinished: Long) {
            mBtnGetCaptcha.isEnabled = false
            // Integer division truncates, so 42,500 ms remaining shows "42s".
            mBtnGetCaptcha.text = (millisUntilFinished / 1000).toString() + "s"
        }

        override fun onFinish() {
            // Re-enables the button and restores its label once the minute runs out.
            mBtnGetCaptcha.isEnabled = true
            mBtnGetCaptcha.setText(R.string.captcha)
        }
    }
}
