/*
 * Builds the profile screen: a header sized around the translucent status bar, the user's
 * nickname, a login/logout button, a badge counting orders waiting for delivery, and entries that
 * open the address, password, order and settings screens, most of them gated on login. While a
 * user is logged in it requests the first page of to-delivery orders and turns the reply into a
 * ToDeliveryCntEvent. It also receives that event itself, which draws the badge and stores the
 * count in F.toDeliveryCnt. EventBus registration spans onCreate to onDestroy, and login changes,
 * order events and resumes all refresh the nickname, button and badge.
 */
package com.BELRALIA.product.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.BELRALIA.common.dialog.OnNewClickListener
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.activity.AddressActivity
import com.BELRALIA.product.activity.LoginActivity
import com.BELRALIA.product.activity.ModifyPwdActivity
import com.BELRALIA.product.activity.OrderActivity
import com.BELRALIA.product.activity.SettingActivity
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.constants.OrderStatus
import com.BELRALIA.product.model.LoginChangeEvent
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.model.OrderEvent
import com.BELRALIA.product.model.ToDeliveryCntEvent
import com.BELRALIA.product.result.ResultOrderList
import com.meg7.widget.CustomShapeImageView

import de.greenrobot.event.EventBus

class MineFragment : DataLoadFragment(), View.OnClickListener {

    private var mLlAb: LinearLayout? = null

    private var mImgAvatar: CustomShapeImageView? = null
    private var mTvNickName: TextView? = null
    private var mTvToDeliveryCnt: TextView? = null
    private var mBtnLogout: TextView? = null

    override fun getLayoutResID(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Views are bound before setListener, which looks the clickable views up again by id; the
     * badge count is requested only while a user is logged in.
     */
    override fun init() {
        initView()
        setListener()

        if (F.isLogin()) {
            loadData(API.ORDER_LIST_LX, false)
        }
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(activity!!, true)
        mLlAb = findViewById(R.id.mine_ll_ab) as LinearLayout
        // The header is stretched by the status bar height and padded on top by the same amount,
        // so its content starts below the translucent status bar; a 24 px status bar and a 100 px
        // y100 dimension give a 124 px header with 24 px top padding.
        mLlAb?.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            getStatusBarHeight() + resources.getDimensionPixelSize(R.dimen.y100)
        )
        mLlAb?.setPadding(0, getStatusBarHeight(), 0, 0)

        mImgAvatar = findViewById(R.id.mine_img_avatar) as CustomShapeImageView
        mTvNickName = findViewById(R.id.mine_tv_nickname) as TextView
        mTvToDeliveryCnt = findViewById(R.id.mine_tv_to_delivery_cnt) as TextView
        mBtnLogout = findViewById(R.id.mine_btn_logout) as TextView
    }
    private fun setListener() {
        // Each id here must exist in fragment_mine, since the findViewById result is used without
        // a null check; onClick dispatches on these same ids.
        val ids = intArrayOf(R.id.mine_btn_personal_info, R.id.mine_ll_order_all, R.id.mine_ll_order_to_delivery, R.id.mine_ll_address, R.id.mine_ll_modify_pwd, R.id.mine_ll_system_setting, R.id.mine_btn_logout)
        for (id in ids) {
            findViewById(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // The same button logs out or opens login depending on state, and updateBtnLogout
            // keeps its label in step.
            R.id.mine_btn_logout ->             {
                if (F.isLogin()) {
                    showLogoutDialog()
                } else {
                    switch2Login()
                }
            }
            R.id.mine_ll_address ->             {
                if (F.isLogin()) {
                    switchActivity(AddressActivity::class.java, null)
                } else {
                    switch2Login()
                }
            }
            R.id.mine_ll_modify_pwd ->             {
                if (F.isLogin()) {
                    switchActivity(ModifyPwdActivity::class.java, null)
                } else {
                    switch2Login()
                }
            }
            R.id.mine_ll_order_all ->             {
                if (F.isLogin()) {
                    switch2Order(true)
                } else {
                    switch2Login()
                }
            }
            R.id.mine_ll_order_to_delivery ->             {
                if (F.isLogin()) {
                    switch2Order()
                } else {
                    switch2Login()
                }
            }
            // Settings is the only entry that opens without a login check.
            R.id.mine_ll_system_setting ->             {
                switchActivity(SettingActivity::class.java, null)
            }
            else -> {
            }
        }

    }

    /**
     * With the default false the order screen gets Key.IS_ORDER_ALL = false, which the to-delivery
     * entry uses; the all-orders entry passes true.
     */
    private fun switch2Order(isAllOrder: Boolean = false) {
        val extra = Bundle()
        extra.putBoolean(Key.IS_ORDER_ALL, isAllOrder)
        switchActivity(OrderActivity::class.java, extra)
    }

    private fun switch2Login() {
        switchActivity(LoginActivity::class.java, null)
    }

    private fun showLogoutDialog() {
        showNewAlertsDialog(
            R.string.confirm_logout, R.string.dialog_no, R.string.dialog_yes,
            object :OnNewClickListener{
                // Declining only closes the dialog; only the right button runs logout().
                override fun onLeftClick() {
                }

                override fun onRightClick() {
                    logout()
                }
            })
    }

    /**
     * Login state can change while other activities are in front, so the nickname and button label
     * are re-read on every resume.
     */
    override fun onResume() {
        super.onResume()
        updateBtnLogout()
    }

    /**
     * 更新注销按钮状态
     */
    private fun updateBtnLogout() {
        // F.mUser is read only when logged in; otherwise a fixed greeting is shown.
        mTvNickName?.setText(if (F.isLogin()) F.mUser.nickName else "Welcome!")
        mBtnLogout?.setText(getString(if (F.isLogin()) R.string.logout else R.string.login_now))
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.ORDER_LIST_LX ->             {
                param.addParam("token", F.mUser.token)
                param.addParam("order_status", OrderStatus.TO_DELIVERY.status)
                param.addParam("Token", F.mUser.token)
                param.addParam("page", 1)
                param.addParam("per_page", TAKE_COUNT)
                param.addParam("status", OrderStatus.TO_DELIVERY.status)
            }
            else -> {
            }
        }
    }



    override fun disposeResult(
        api: API,
        response: String?
    ) {
        // A null response counts as a failed request: one toast and no change to the badge.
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
                // The count is the number of orders in this single page, and it is delivered
                // through EventBus, so this fragment's own ToDeliveryCntEvent handler draws the
                // badge along with any other subscriber.
                if (resultOrderList.isSuccess) {
                    EventBus.getDefault().post(ToDeliveryCntEvent(resultOrderList.order.size))
                } else {
                    showToast(resultOrderList.msg)
                }
            }
            else -> {
            }
        }
    }

    /**
     * When the fragment is shown again after being hidden, it re-applies the translucent status
     * bar that initView set.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            StatusBarCompat.translucentStatusBar(activity!!, true)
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

    fun onEventMainThread(event: LoginChangeEvent) {
        updateBtnLogout()
        // The badge follows the user: reloaded for the one logged in, cleared on logout.
        if (F.isLogin()) loadData(API.ORDER_LIST_LX, false) else EventBus.getDefault().post(ToDeliveryCntEvent(0))
    }

    /**
     * Any order change reloads the to-delivery count, but only for a logged-in user.
     */
    fun onEventMainThread(event: OrderEvent) {
        if (F.isLogin()) {
            loadData(API.ORDER_LIST_LX, false)
        }
    }

    fun onEventMainThread(event: ToDeliveryCntEvent) {
        val cnt = event.cnt
        F.toDeliveryCnt = cnt
        // INVISIBLE rather than GONE keeps the badge's space in the layout when the count is 0.
        mTvToDeliveryCnt?.setVisibility(if (cnt == 0) View.INVISIBLE else View.VISIBLE)
        mTvToDeliveryCnt?.setText("$cnt")
    }
}
