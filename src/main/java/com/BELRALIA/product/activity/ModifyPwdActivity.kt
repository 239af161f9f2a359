/*
 * Collects the original, new and confirmation passwords and submits a password change request.
 * checkBeforeSubmit validates the fields in order, stores their text in the m*Pwd fields and
 * replaces the original and new values with signatures before it calls loadData. initParams later
 * reads those fields, so they must be set first. disposeResult parses the reply as a Result: it
 * finishes on success, shows the server message on failure, and shows a login-invalid dialog when
 * the token is rejected.
 */
package com.BELRALIA.product.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.result.Result
import com.BELRALIA.product.util.SignatureUtil

class ModifyPwdActivity : DataLoadActivity(), View.OnClickListener {
    private lateinit var mEtOriginalPwd: EditText
    private lateinit var mEtNewPwd: EditText
    private lateinit var mEtConfirmPwd: EditText

    private var mOriginalPwd = ""
    private var mNewPwd = ""
    private var mConfirmPwd = ""

    private lateinit var mLlAb: LinearLayout

    override fun getLayoutResID() = R.layout.activity_modify_pwd

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.modify_pwd_ll_ab)
        // The bar's height is the status bar height plus the y100 dimension, and the top padding
        // pushes its contents below the translucent status bar.
        mLlAb.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mEtOriginalPwd = findViewById(R.id.modify_pwd_et_original_pwd)
        mEtNewPwd = findViewById(R.id.modify_pwd_et_new_pwd)
        mEtConfirmPwd = findViewById(R.id.modify_pwd_et_confirm_pwd)
    }

    private fun setListener() {
        val resIds = intArrayOf(R.id.modify_pwd_et_original_pwd, R.id.modify_pwd_et_new_pwd, R.id.modify_pwd_et_confirm_pwd)
        for (resId in resIds) {
            // Touching a field makes it focusable; returning false leaves the touch for the
            // EditText to handle as usual.
            findViewById<View>(resId).setOnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }

        val ids = intArrayOf(R.id.btn_back, R.id.modify_pwd_btn_submit)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.modify_pwd_btn_submit -> checkBeforeSubmit()
        }
    }

    private fun checkBeforeSubmit() {
        // Each check stores the field's text through also before testing it, so the first empty
        // field stops the chain with its own toast and later fields are not read.
        if (TextUtils.isEmpty(mEtOriginalPwd.text.toString().also { mOriginalPwd = it })) {
            showToast(R.string.pls_input_original_pwd)
            return
        }
        if (TextUtils.isEmpty(mEtNewPwd.text.toString().also { mNewPwd = it })) {
            showToast(R.string.pls_input_new_pwd)
            return
        }
        if (TextUtils.isEmpty(mEtConfirmPwd.text.toString().also { mConfirmPwd = it })) {
            showToast(R.string.pls_input_confirm_pwd)
            return
        }
        // Only the new and confirmation values are compared; the confirmation is never signed or
        // sent.
        if (mNewPwd != mConfirmPwd) {
            showToast(R.string.new_pwd_not_same)
            return
        }

        // From here the fields hold signatures rather than the typed text. pwd1 and pwd2 send
        // these values, and the request signature is computed over them.
        mOriginalPwd = SignatureUtil.getSignature(mOriginalPwd)
        mNewPwd = SignatureUtil.getSignature(mNewPwd)

        loadData(API.MODIFY_PWD_LX, true)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.MODIFY_PWD_LX -> {
                // The token is read from F.mUser when the request is built.
                param.addParam("token", F.mUser.token)
                param.addParam("pwd1", mOriginalPwd)
                param.addParam("pwd2", mNewPwd)

                val signature = SignatureUtil.getSignature(mOriginalPwd, mNewPwd)
                param.addParam("signature", signature)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response shows the request-failed toast rather than returning silently.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.MODIFY_PWD_LX -> {
                val result = fromJson(response, Result::class.java)

                // This is checked before isSuccess, so a rejected token opens the login dialog
                // instead of showing the message.
                if (result.isLoginInvalid) {
                    showLoginInvalidDialog()
                    return
                }

                if (result.isSuccess) {
                    // On failure the screen stays open; a resubmit reads the fields again, so the
                    // signed values are recomputed from the typed text.
                    finish()
                } else {
                    showToast(result.msg)
                }
            }
            else -> {
            }
        }
    }
}
