/*
 * Creates an account from the typed account and password and, on success, logs the new user in at
 * once. A tap on the register button first copies both fields into mAccount and mPwd and rejects
 * an empty one. Only then does REGISTER_LX go out, with a signature built from the same two
 * strings. The token from the reply is stored, LoginChangeEvent is posted and the screen closes.
 */
package com.BELRALIA.product.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.CyPara
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.model.LoginChangeEvent
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.model.User
import com.BELRALIA.product.result.ResultLogin
import com.BELRALIA.product.util.SignatureUtil
import de.greenrobot.event.EventBus

class RegisterActivity : DataLoadActivity(), View.OnClickListener {
    private lateinit var mLlAb: LinearLayout
    private lateinit var mEtAccount: EditText
    private lateinit var mEtPwd: EditText

    /**
     * Snapshots taken in checkBeforeRegister, so initParams sends exactly the values that passed
     * the empty checks, even if the fields change while the request runs.
     */
    private var mAccount = ""
    private var mPwd = ""

    override fun getLayoutResID() = R.layout.activity_register

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.register_ll_ab)
        mLlAb.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mEtAccount = findViewById(R.id.register_et_account)
        mEtPwd = findViewById(R.id.register_et_pwd)
    }

    private fun setListener() {
        for (id in intArrayOf(R.id.btn_back, R.id.register_btn_register)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.register_btn_register -> checkBeforeRegister()
        }
    }

    private fun checkBeforeRegister() {
        mAccount = mEtAccount.text.toString()
        mPwd = mEtPwd.text.toString()
        // Only zero-length text is rejected, so spaces count as input. The password is checked
        // only once the account is filled.
        if (TextUtils.isEmpty(mAccount)) {
            showToast(R.string.pls_input_email_or_phone)
            return
        }
        if (TextUtils.isEmpty(mPwd)) {
            showToast(R.string.pls_input_pwd)
            return
        }
        loadData(API.REGISTER_LX, true)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.REGISTER_LX -> {
                // Whatever was typed, email or phone number, goes under the "email" key.
                param.addParam("email", mAccount)
                param.addParam("passwd", mPwd)
                param.addParam("signature", SignatureUtil.getSignature(mAccount, mPwd))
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
            API.REGISTER_LX -> {
                val result = fromJson(response, ResultLogin::class.java)
                if (!result.isSuccess) {
                    showToast(result.msg)
                    return
                }
                val user = User()
                user.token = result.token
                // The same token goes to three places: the User passed to F.login, CyPara.mCyPara
                // and the X-LXAPI-Authorization header. Only the token and nick name from the
                // reply are kept.
                CyPara.mCyPara.token = result.token
                user.nickName = result.nickName
                F.login(this, user)
                F.putHeader("X-LXAPI-Authorization", result.token)
                EventBus.getDefault().post(LoginChangeEvent())
                finish()
            }
            else -> {
            }
        }
    }
}
