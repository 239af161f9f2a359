/*
 * Lists the user's consignee addresses, one text row each, loaded with the session token. Tapping
 * a row opens the edit screen with that address; the add button opens the add screen. An
 * AddressEvent from EventBus reloads the list. disposeResult fills mAddressList and the adapter's
 * strings in the same order, so a row position indexes the matching Consignee.
 */
package com.BELRALIA.product.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.model.AddressEvent
import com.BELRALIA.product.model.Consignee
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.result.ResultAddressList
import de.greenrobot.event.EventBus

/**
 * 收货地址列表
 */
class AddressActivity : DataLoadActivity(), View.OnClickListener, AdapterView.OnItemClickListener {
    private lateinit var mLlAb: LinearLayout
    private lateinit var mLvAddress: ListView
    private lateinit var mAdapter: ArrayAdapter<String>
    private val mAddressList = ArrayList<Consignee>()

    override fun getLayoutResID(): Int {
        return R.layout.activity_address
    }

    override fun init() {
        initView()
        setListener()
        loadData(API.ADDRESS_LIST_LX, true)
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.address_ll_ab)
        // The bar is the status bar height plus y100 tall, with top padding equal to the status
        // bar, because translucentStatusBar lets the layout draw under the status bar.
        mLlAb.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100)
        )
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mLvAddress = findViewById(R.id.address_lv_address)
        // The adapter starts empty; its rows come from disposeResult.
        mAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        mLvAddress.adapter = mAdapter
    }

    private fun setListener() {
        intArrayOf(R.id.btn_back, R.id.address_btn_add)
            .forEach { findViewById<View>(it).setOnClickListener(this) }
        mLvAddress.onItemClickListener = this
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.address_btn_add -> switchActivity(AddAddressActivity::class.java, null)
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        switchActivity(EditAddressActivity::class.java,
            Bundle().apply { putSerializable(Key.ADDRESS, mAddressList[position]) })
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            // Only the list request needs a parameter: the stored session token.
            API.ADDRESS_LIST_LX -> param.addParam("token", F.mUser.token)
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response is treated as a failed request.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.ADDRESS_LIST_LX -> {
                val result = fromJson(response, ResultAddressList::class.java)
                when {
                    // An expired login is checked before success and opens the login-invalid
                    // dialog instead of updating the list.
                    result.isLoginInvalid -> showLoginInvalidDialog()
                    result.isSuccess -> {
                        mAddressList.clear()
                        mAddressList.addAll(result.consignees)
                        mAdapter.clear()
                        // Each row shows the receiver, two spaces and the phone, then the street
                        // on a second line.
                        mAdapter.addAll(mAddressList.map { "${it.receiver}  ${it.phone}\n${it.street}" })
                    }
                    else -> showToast(result.msg)
                }
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration comes after super.onCreate, which has already run init and the first load.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus calls this method on the main thread because of its name, so it may touch the
     * views; each event triggers a full reload.
     */
    fun onEventMainThread(event: AddressEvent) {
        loadData(API.ADDRESS_LIST_LX, true)
    }
}
