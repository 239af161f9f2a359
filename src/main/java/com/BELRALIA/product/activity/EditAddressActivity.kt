/*
 * Edits an existing consignee address and saves it through two requests. A Consignee passed in the
 * intent extras fills the form. Confirm copies the fields into members, checks them and starts
 * UPDATE_ADDRESS_LX, while turning the switch on starts SET_DEFAULT_ADDRESS_LX at once.
 * DataLoadActivity then calls initParams to build each request from those members and
 * disposeResult to handle the reply. When either request succeeds, an AddressEvent is posted on
 * the default EventBus and the screen closes. An invalid login shows a dialog, and other failures
 * show the server's message.
 */
package com.BELRALIA.product.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.common.view.switchbutton.SwitchButton
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.constants.RequestCode
import com.BELRALIA.product.model.AddressEvent
import com.BELRALIA.product.model.Consignee
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.result.Result
import com.BELRALIA.product.util.SignatureUtil

import de.greenrobot.event.EventBus

/**
 * 编辑地址
 */
class EditAddressActivity : DataLoadActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private lateinit var mLlAb: LinearLayout
    private lateinit var mEtReceiver: EditText
    private lateinit var mEtPhone: EditText
    private lateinit var mTvRegion: TextView
    private lateinit var mEtStreet: EditText
    private lateinit var mEtTaxNo: EditText
    private lateinit var mSbDefault: SwitchButton
    /**
     * Stays null when the intent has no extras; the form then starts empty and mAddressId stays 0.
     */
    private var mAddress: Consignee? = null

    /**
     * Sent as the consignee in both requests; it is 0 when no address was passed or its addressId
     * is null.
     */
    private var mAddressId: Long = 0
    private var mReceiver = ""
    private var mPhone = ""
    private var mStreet = ""
    private var mTaxNo = ""

    /** 0非默认地址 1默认地址 */
    private var mIsDefault = 1

    override fun getLayoutResID(): Int {
        return R.layout.activity_edit_address
    }

    /**
     * The extras must load before initView, because initView fills the form from mAddress.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle = intent.extras ?: return
        mAddress = bundle.getSerializable(Key.ADDRESS) as Consignee
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.edit_address_ll_ab)
        mLlAb.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)
        mEtReceiver = findViewById(R.id.edit_address_et_receiver)
        mEtPhone = findViewById(R.id.edit_address_et_phone)
        mTvRegion = findViewById(R.id.edit_address_tv_region)
        mEtStreet = findViewById(R.id.edit_address_et_street)
        mEtTaxNo = findViewById(R.id.edit_address_et_taxno)
        mSbDefault = findViewById(R.id.edit_address_sb_default)

        mAddress?.also {
            mAddressId = it.addressId ?: 0
            mEtReceiver.setText(it.receiver)
            mEtPhone.setText(it.phone)

            // The region is shown as province, city and zipcode joined by hyphens.
            mTvRegion.setText("${it.province}-${it.city}-${it.zipcode}")
            mEtStreet.setText(it.street)

            mEtTaxNo.setText(it.tel)
            // This is set before setListener registers the change listener, so filling the form
            // does not fire SET_DEFAULT_ADDRESS_LX.
            mSbDefault.setChecked(it.isDefault!!)
            // The flag is kept in step with the switch, so a save made without touching the switch
            // still sends the current default state.
            mIsDefault = if (it.isDefault!!) 1 else 0
        }
    }

    private fun setListener() {
        // 点击EditText获取焦点
        intArrayOf(R.id.edit_address_et_receiver, R.id.edit_address_et_phone,
                R.id.edit_address_et_street, R.id.edit_address_et_taxno).forEach {
            // Returning false lets the EditText go on handling the same touch once it is
            // focusable.
            findViewById<View>(it).setOnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }

        intArrayOf(R.id.btn_back, R.id.edit_address_tv_region, R.id.edit_address_btn_confirm).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        mSbDefault.setOnCheckedChangeListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btn_back -> finish()
            // The chosen region comes back in onActivityResult under RequestCode.SELECT_REGION.
            R.id.edit_address_tv_region -> switchActivityForResult(SelectRegionActivity::class.java, RequestCode.SELECT_REGION, null)
            R.id.edit_address_btn_confirm -> checkBeforeSubmit()
        }
    }

    private fun checkBeforeSubmit() {
        // The untrimmed field values are stored in members because initParams reads them later,
        // when the request is built.
        mReceiver = mEtReceiver.text.toString()
        mPhone = mEtPhone.text.toString()
        mStreet = mEtStreet.text.toString()
        mTaxNo = mEtTaxNo.text.toString()
        // The checks run in order and stop at the first failing field, so only one toast appears
        // for each tap.
        if (TextUtils.isEmpty(mReceiver)) {
            showToast(R.string.pls_input_receiver)
            return
        }
        if (TextUtils.isEmpty(mPhone)) {
            showToast(R.string.consignee_contact_err)
            return
        }
        if (TextUtils.isEmpty(mStreet)) {
            showToast(R.string.pls_input_address)
            return
        }
        // The tax number is optional, but if given it must have at least 8 characters: "1234567"
        // is rejected and an empty field passes.
        if (!TextUtils.isEmpty(mTaxNo) && mTaxNo.length < 8) {
            showToast(R.string.pls_input_taxno_err)
            return
        }
        loadData(API.UPDATE_ADDRESS_LX, true)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecking only changes the flag for the next save; checking also sends the default
        // request right away.
        mIsDefault = if (isChecked) 1 else 0
        if (isChecked) loadData(API.SET_DEFAULT_ADDRESS_LX, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The region text is replaced only when the region request returns OK with data.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.SELECT_REGION && data != null) {
            mTvRegion.text = data.getStringExtra(Key.country)
        }
    }

    override fun initParams(param: MParam) {
        when(param.api) {
            API.UPDATE_ADDRESS_LX -> {
                // Only the update request carries the user's token and a signature; the default
                // request sends just the consignee id.
                param.addParam("token", F.mUser.token)
                param.addParam("consignee", mAddressId)
                param.addParam("name", mReceiver)
                param.addParam("region", "403")
                param.addParam("zip_code", mTaxNo)
                param.addParam("address", mStreet)
                param.addParam("mobile", mPhone)
                param.addParam("is_default", mIsDefault)
                // The signature is computed from the id as a string and the phone, both of which
                // are the values sent in this same request.
                val signature = SignatureUtil.getSignature(mAddressId.toString(), mPhone)
                param.addParam("signature", signature)
            }

            API.SET_DEFAULT_ADDRESS_LX -> {
                param.addParam("consignee", mAddressId)
            }

            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response is handled before either branch parses JSON.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when(api) {
            API.UPDATE_ADDRESS_LX -> {
                val result = fromJson(response, Result::class.java)
                when {
                    // The invalid-login case is checked before success, so a reply flagged as both
                    // shows the dialog.
                    result.isLoginInvalid -> showLoginInvalidDialog()
                    result.isSuccess -> {
                        EventBus.getDefault().post(AddressEvent())
                        finish()
                    }
                    else -> showToast(result.msg)
                }
            }

            API.SET_DEFAULT_ADDRESS_LX -> {
                val result = fromJson(response, Result::class.java)
                when {
                    result.isLoginInvalid -> showLoginInvalidDialog()
                    result.isSuccess -> {
                        // As with a save, a successful default change notifies address listeners
                        // and then closes the screen.
                        EventBus.getDefault().post(AddressEvent())
                        finish()
                    }
                    else -> showToast(result.msg)
                }
            }

            else -> {}
        }
    }
}
