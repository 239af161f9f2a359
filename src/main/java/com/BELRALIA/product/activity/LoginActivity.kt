/*
 * Runs the login screen: it gathers an account (an all-digit phone number or an email) and a
 * password, can fill both back from saved preferences, and sends a sign-in request with a
 * signature. Button taps call checkBeforeLogin, which copies the inputs into mEmail and mPwd and
 * calls loadData(API.SIGN_IN_LX). initParams reads those two fields to build the request, and
 * disposeResult reads them again to save credentials after a reply that carries a token. A
 * successful login stores the user and token, posts a LoginChangeEvent and closes the screen. It
 * opens SettleActivity first when a guest order brought cart items.
 */
package com.BELRALIA.product.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import com.BELRALIA.common.util.RegexUtil
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.common.view.switchbutton.SwitchButton
import com.BELRALIA.product.CyPara
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.constants.RequestCode
import com.BELRALIA.product.model.Cart
import com.BELRALIA.product.model.Login
import com.BELRALIA.product.model.LoginChangeEvent
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.model.User
import com.BELRALIA.product.util.SignatureUtil
import de.greenrobot.event.EventBus
import java.util.ArrayList
import java.util.regex.Pattern

/**
 * Description:登录页面
 */
class LoginActivity : DataLoadActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private lateinit var mLlAb: LinearLayout
    private lateinit var mEtEmail: EditText
    private lateinit var mEtPwd: EditText
    private lateinit var mSbShowPwd: SwitchButton
    private lateinit var mCbRememberLogin: CheckBox
    private var mFromGoodsDetail = false


    //登录后购买才有值
    private val mCartList: ArrayList<Cart> = ArrayList()

    override fun getLayoutResID() = R.layout.activity_login

    override fun init() {
        loadExtraData()
        // setListener must run after initView, because it uses the lateinit views that initView
        // assigns; reversing the order would throw on first access.
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            val goods = bundle.getParcelableArrayList<Cart>(Key.SETTLE_GOODS)
            // A missing or empty list leaves mCartList empty, and disposeResult then never
            // redirects to settlement.
            if (goods != null && !goods.isEmpty())
                mCartList.addAll(goods)
            mFromGoodsDetail = bundle.getBoolean(Key.FROM_GOODS_DETAIL, false)
        }
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)//沉浸式状态栏
        StatusBarCompat.changeToLightStatusBar(this)//黑色字体
        mLlAb = findViewById(R.id.login_ll_ab)
        // The bar's height is the status bar height plus the y100 dimension, and the top padding
        // below equals the status bar height, so the bar's content sits under the translucent
        // status bar rather than behind it.
        mLlAb.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)
        mEtEmail = findViewById(R.id.login_et_email)
        mEtPwd = findViewById(R.id.login_et_pwd)
        mSbShowPwd = findViewById(R.id.login_sb_show_pwd)
        mCbRememberLogin = findViewById(R.id.login_cb_remember_login)
        // The checkbox shows the saved flag, and the saved account and password are filled in only
        // while that flag is true.
        mCbRememberLogin.isChecked = getBoolean(Key.REMEMBER_LOGIN, false)
        if (getBoolean(Key.REMEMBER_LOGIN, false)) {//根据标记，如果记住登录，那么回显上次登录信息
            mEtEmail.setText(getString(Key.LAST_LOGIN_ACCOUNT, ""))
            mEtPwd.setText(getString(Key.LAST_LOGIN_PWD, ""))
        }
    }

    private fun setListener() {
        val ids: IntArray = intArrayOf(R.id.login_et_email, R.id.login_et_pwd)
        for (id in ids) {
            //输入框触摸获得焦点
            findViewById<View>(id).setOnTouchListener({ view, _ ->
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                // Returning false leaves the touch unconsumed, so the EditText still handles it as
                // usual (cursor placement, keyboard).
                false
            })
        }
        //焦点变化监听
        mEtEmail.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                mEmail = mEtEmail.text.toString()
                // This listener also writes mEmail, but checkBeforeLogin reads the field again
                // before each login, so the value set here does not reach the request.
                if (TextUtils.isEmpty(mEmail)) return@OnFocusChangeListener
                //如果不是手机号，判断是否邮箱
                if (!isNumeric(mEmail)) RegexUtil.checkEmail(mEmail)
            }
        }

        val btnIds: IntArray = intArrayOf(R.id.btn_back, R.id.login_btn_forget_pwd, R.id.login_btn_login, R.id.login_btn_register)
        for (id in btnIds) {
            findViewById<View>(id).setOnClickListener(this)
        }

        mSbShowPwd.setOnCheckedChangeListener(this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.login_btn_forget_pwd -> {
                switchActivityForResult(ForgetPwdActivity::class.java, RequestCode.FIND_PWD, null)
            }
            R.id.login_btn_login -> checkBeforeLogin()
            R.id.login_btn_register -> {
                switchActivity(RegisterActivity::class.java, null)
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // The visible-password variation shows the characters, and the plain password
            // variation below masks them again.
            mEtPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            mEtPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        }
    }

    private var mEmail = ""
    private var mPwd = ""

    private fun checkBeforeLogin() {
        mEmail = mEtEmail.text.toString()
        mPwd = mEtPwd.text.toString()

        if (TextUtils.isEmpty(mEmail)) {
            showToast(R.string.pls_input_email_or_phone)
            return
        }
        // The empty-password check runs only for input that has a non-digit and passes checkEmail.
        // For example, "13800000000" with an empty password skips the check and still sends the
        // request.
        if (!isNumeric(mEmail) && RegexUtil.checkEmail(mEmail)) {//是邮箱

            if (TextUtils.isEmpty(mPwd)) {
                showToast(R.string.pls_input_pwd)
                return
            }
        }
        // The remember flag is saved before the reply arrives, so it stays saved even when the
        // login fails.
        putBoolean(Key.REMEMBER_LOGIN, mCbRememberLogin.isChecked)
        loadData(API.SIGN_IN_LX, true)
    }

    private fun isNumeric(str: String): Boolean {
        // matches() needs the whole string to be digits: "123" is true and "12a" is false. "" also
        // matches, but checkBeforeLogin returns on empty input before this is called.
        return Pattern.compile("[0-9]*").matcher(str).matches()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //找回密码带回的登录信息
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.FIND_PWD) {
            // A null Intent gives empty strings, so the fields are cleared rather than left as
            // they were.
            val phone = data?.getStringExtra(Key.FIND_PWD_PHONE) ?: ""
            val pwd = data?.getStringExtra(Key.FIND_PWD_PWD) ?: ""
            mEtEmail.setText(phone)
            mEtPwd.setText(pwd)
            mSbShowPwd.isChecked = true
        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.SIGN_IN_LX -> {
                // The same account and password go under two pairs of keys, and the signature is
                // computed from those same two values.
                param.addParam("email", mEmail)
                param.addParam("passwd", mPwd)
                param.addParam("username", mEmail)
                param.addParam("password", mPwd)
                val signature = SignatureUtil.getSignature(mEmail, mPwd)
                param.addParam("signature", signature)


            }
            else -> {

            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response is treated as a failed request, and nothing is parsed.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.SIGN_IN_LX -> {
                // Only a body exactly equal to "error_code" is caught here; any other body goes on
                // to JSON parsing.
                if (response.equals("error_code")) {
                    showToast("iii:" + response)
                    return
                }

                val resultLogin = fromJson(response, Login::class.java)
                // A null or empty token stops here, before any user, token or preference is
                // stored.
                if (TextUtils.isEmpty(resultLogin.token)) {
                    showToast("登录失败")
                    return
                }

                val user = User()
                user.id = resultLogin.getUser().id
                user.phoneNumber = resultLogin.getUser().phoneNumber
                user.token = resultLogin.token
                // The token is kept in both the new User and CyPara.mCyPara.
                CyPara.mCyPara.token = resultLogin.token
                user.nickName = resultLogin.getUser().nickName
                F.login(this, user)
                //记住登录
                if (mCbRememberLogin.isChecked) {
                    // Account and password are saved only for a successful login while the box is
                    // checked.
                    putString(Key.LAST_LOGIN_ACCOUNT, mEmail)
                    putString(Key.LAST_LOGIN_PWD, mPwd)
                } else {
                    // When the box is unchecked, only the password is cleared; the last account
                    // stays saved.
                    putString(Key.LAST_LOGIN_PWD, "")
                }
                EventBus.getDefault().post(LoginChangeEvent())

                // This reads the token from F.mUser, so it must stay after F.login(this, user).
                F.putHeader("X-LXAPI-Authorization", F.mUser.token)
                // The redirect needs both the guest-order flag and a non-empty cart; either one
                // alone does nothing.
                if (F.isGuestLoginOrder() && mCartList.isNotEmpty()) {//游客登录后下订单的情形，登录之后直接跳转结算
                    val bundle = Bundle()
                    bundle.putParcelableArrayList(Key.SETTLE_GOODS, mCartList)
                    switchActivity(SettleActivity::class.java, bundle)
                }
                // finish() runs whether or not settlement was opened, so the login screen leaves
                // the back stack.
                finish()
            }
            else -> {}
        }
    }

}
