/*
 * Hosts four tab fragments behind a RadioGroup and keeps a cart count badge in step with EventBus
 * events. init builds the views, wires the tab listener, calls checkVersion and, when the
 * remember-login flag is stored, starts an automatic sign-in request. initParams fills in each
 * request's parameters, and disposeResult handles the replies. Switching tabs hides the current
 * fragment and shows or adds the chosen one, so each fragment is added at most once and keeps its
 * state. Registering in onCreate and unregistering in onDestroy bracket the onEventMainThread
 * handlers, which change tabs or refresh the badge.
 */
package com.BELRALIA.product.activity

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.BELRALIA.product.CyPara
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.fragment.CartFragment
import com.BELRALIA.product.fragment.CategoryFragment
import com.BELRALIA.product.fragment.IndexFragment
import com.BELRALIA.product.fragment.MineFragment
import com.BELRALIA.product.model.CartCntEvent
import com.BELRALIA.product.model.CartEvent
import com.BELRALIA.product.model.CartShowEvent
import com.BELRALIA.product.model.CategoryShowEvent
import com.BELRALIA.product.model.IndexEvent
import com.BELRALIA.product.model.Login
import com.BELRALIA.product.model.LoginChangeEvent
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.model.User
import com.BELRALIA.product.result.ResultCart
import com.BELRALIA.product.util.SignatureUtil

import de.greenrobot.event.EventBus

import java.util.Timer
import java.util.TimerTask

class MainActivity : CheckVersionActivity(), RadioGroup.OnCheckedChangeListener {
    /**
     * Set by the first back press on the index tab and cleared by a timer two seconds later; a
     * second press while it is true exits.
     */
    private var isExit: Boolean = false
    private lateinit var mRgTab: RadioGroup
    private lateinit var mIndexFragment: IndexFragment
    private lateinit var mCategoryFragment: CategoryFragment
    private lateinit var mCartFragment: CartFragment
    private lateinit var mMineFragment: MineFragment
    /**
     * The fragment now visible; switchContent compares the target against it and hides it before
     * showing the next one.
     */
    private lateinit var mCurrentFragment: Fragment
    private lateinit var mTvCartCnt: TextView
    /**
     * Lets onBackPressed tell whether the index tab is showing; it starts as the index tab to
     * match the fragment added in initView.
     */
    private var mCheckedId = R.id.main_rb_index

    override fun getLayoutResID() = R.layout.activity_main

    override fun init() {
        initView()
        setListener()
        checkVersion()
        // The sign-in request reuses the saved account and password that initParams reads back
        // from storage.
        if (getBoolean(Key.REMEMBER_LOGIN, false)) loadData(API.SIGN_IN_LX, true)
    }

    private fun initView() {
        mRgTab = findViewById(R.id.main_rg_tab)

        mIndexFragment = IndexFragment()
        mCategoryFragment = CategoryFragment()
        mCartFragment = CartFragment()
        mMineFragment = MineFragment()

        // Only the index fragment is added up front; each other fragment is added the first time
        // its tab is selected.
        supportFragmentManager.beginTransaction()
                .add(R.id.main_content_frame, mIndexFragment)
                .commit()
        mCurrentFragment = mIndexFragment

        mTvCartCnt = findViewById(R.id.main_tv_cart_cnt)
    }

    private fun setListener() {
        mRgTab.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // An id not listed leaves the content unchanged but is still stored in mCheckedId.
        when (checkedId) {
            R.id.main_rb_index -> switchContent(mIndexFragment)
            R.id.main_rb_category -> switchContent(mCategoryFragment)
            R.id.main_rb_cart -> switchContent(mCartFragment)
            R.id.main_rb_mine -> switchContent(mMineFragment)
        }

        mCheckedId = checkedId
    }

    private fun switchContent(to: Fragment) {
        // Reselecting the visible fragment does nothing, so it is not hidden and shown again.
        if (mCurrentFragment != to) {
            val transaction = supportFragmentManager.beginTransaction()
            if (!to.isAdded) {    // 先判断是否被add过
                // commitAllowingStateLoss lets the switch go through even after state has been
                // saved, at the cost that the change may not survive a restore.
                transaction.hide(mCurrentFragment)
                        .add(R.id.main_content_frame, to)
                        .commitAllowingStateLoss()
            } else {
                transaction.hide(mCurrentFragment)
                        .show(to)
                        .commitAllowingStateLoss()
            }

            mCurrentFragment = to
        }
    }

    override fun onResume() {
        super.onResume()
        // Recomputes the badge every time the activity returns to the foreground.
        initCartCnt()
    }

    private fun initCartCnt() {
        // A logged-in user gets the count from the server cart request; otherwise the local list
        // size is posted directly. For example, three local items post CartCntEvent(3), and the
        // badge shows 3.
        if (F.isLogin()) {
            loadData(API.CART_LX, false)
        } else {
            EventBus.getDefault().post(CartCntEvent(F.cartList.size))
        }
    }

    override fun onBackPressed() {
        // On any other tab, back returns to the index tab instead of leaving; only the index tab
        // starts the two-press exit.
        if (mCheckedId == R.id.main_rb_index) {
            exitBy2Click()
        } else {
            switch2Index()
        }
    }

    private fun switch2Index() {
        // Checking the button fires onCheckedChanged, which swaps the fragment and updates
        // mCheckedId.
        mRgTab.check(R.id.main_rb_index)
    }

    override fun initParams(param: MParam) {
        super.initParams(param)

        // Adds per-API parameters after the base class's own; other APIs get nothing extra.
        when (param.api) {
            API.CART_LX -> {
                param.addParam("token", F.mUser.token)
            }
            API.SIGN_IN_LX -> {
                // The stored account and password are each sent under two key names, and the
                // signature is computed from the same stored pair.
                param.addParam("email", getString(Key.LAST_LOGIN_ACCOUNT, ""))
                param.addParam("passwd", getString(Key.LAST_LOGIN_PWD, ""))
                param.addParam("username", getString(Key.LAST_LOGIN_ACCOUNT, ""))
                param.addParam("password", getString(Key.LAST_LOGIN_PWD, ""))

                val signature = SignatureUtil.getSignature(getString(Key.LAST_LOGIN_ACCOUNT, ""),
                        getString(Key.LAST_LOGIN_PWD, ""))
                param.addParam("signature", signature)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        super.disposeResult(api, response)
        // A null response stops handling here, after the base class has already received it.
        if (response == null) {
            return
        }

        when (api) {
            API.CART_LX -> {
                val resultCart = fromJson(response, ResultCart::class.java)
                // An invalid login on the cart request leaves the badge as it was.
                if (resultCart.isLoginInvalid) {
                    return
                }

                EventBus.getDefault().post(CartCntEvent(resultCart.items.size))
            }
            API.SIGN_IN_LX -> {
                // A response equal to the literal "error_code" is shown in a toast and never
                // parsed.
                if(response=="error_code"){
                    showToast("iii:"+response)
                    return
                }

                val resultLogin = fromJson(response, Login::class.java)

                // A null or empty token counts as a failed login.
                if (TextUtils.isEmpty(resultLogin.token)) {
                    showToast("登录失败")
                    return
                }

                // Builds the user from the reply's id, phone number and nickname, and stores the
                // token on both the new User and CyPara.mCyPara.
                val user = User()
                user.id = resultLogin.user.id
                user.phoneNumber = resultLogin.user.phoneNumber
                user.token = resultLogin.token
                CyPara.mCyPara.token = resultLogin.token
                user.nickName = resultLogin.user.nickName

                F.login(this, user)
                // LoginChangeEvent tells subscribers to refresh, and the authorization header is
                // then set from F.mUser.token after F.login.
                EventBus.getDefault().post(LoginChangeEvent())

                F.putHeader("X-LXAPI-Authorization", F.mUser.token)
            }
            else -> {
            }
        }

    }

    /**
     * 两次点击退出应用程序
     */
    private fun exitBy2Click() {
        if (isExit) {
            exit()
        } else {
            isExit = true
            showToast(R.string.press_again_to_exit)
            // The TimerTask runs on the timer's own thread, clears the flag and cancels its timer
            // so that thread ends.
            val tExit = Timer()
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                    tExit.cancel()
                }
            }, 2000)// 如果2秒钟内没有按下返回键，则重置退出确认
        }
    }

    private fun exit() {
        // finish closes the activity first, and System.exit(0) ends the process one second later
        // through the handler.
        finish()

        Handler().postDelayed({
            System.exit(0)
        }, 1000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Event delivery is limited to the span between this registration and the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Because of the onEventMainThread name, EventBus calls these handlers on the main thread, so
     * they can touch views.
     */
    fun onEventMainThread(event: IndexEvent) {
        switch2Index()
    }

    fun onEventMainThread(event: CategoryShowEvent) {
        mRgTab.check(R.id.main_rb_category)
    }

    fun onEventMainThread(event: CartShowEvent) {
        mRgTab.check(R.id.main_rb_cart)
    }

    fun onEventMainThread(event: CartEvent) {
        // Runs the same refresh as onResume, from the server or from the local list.
        initCartCnt()
    }

    fun onEventMainThread(event: CartCntEvent) {
        val cnt = event.cnt
        // A zero count hides the badge with INVISIBLE, so it keeps its layout space; any other
        // count is shown as text.
        mTvCartCnt.visibility = if (cnt == 0) View.INVISIBLE else View.VISIBLE
        mTvCartCnt.text = cnt.toString()
    }
}
