/*
 * Collects a new delivery address from a form and submits it through the base class's loadData
 * request flow. Confirm copies the field texts into the m-prefixed fields, validates them and
 * starts the ADD_ADDRESS_LX request. initParams then reads those same fields to build the
 * parameters, so they must be refreshed before loadData is called. The switch keeps mIsDefault in
 * sync, and mProvince is set only by a SELECT_REGION activity result. disposeResult handles the
 * reply by posting an AddressEvent and closing the screen on success.
 */
package com.BELRALIA.product.activity

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.common.view.switchbutton.SwitchButton
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.constants.RequestCode
import com.BELRALIA.product.model.AddressEvent
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.model.Regions
import com.BELRALIA.product.result.Result
import com.BELRALIA.product.util.SignatureUtil
import de.greenrobot.event.EventBus

class AddAddressActivity : DataLoadActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    private lateinit var mLlAb: LinearLayout

    private lateinit var mEtReceiver: EditText
    private lateinit var mEtPhone: EditText
    private lateinit var mEtStreet: EditText
    private lateinit var mEtTaxNo: EditText
    private lateinit var mSbDefault: SwitchButton

    private var mReceiver: String = ""
    private var mPhone: String = ""
    /**
     * Stays empty unless a SELECT_REGION result arrives, in which case the country extra is stored
     * here.
     */
    private var mProvince: String = ""
    private var mStreet: String = ""
    private var mTaxNo: String = ""
    /**
     * Sent as is_default: 1 or 0 as set by the switch, and 1 when the switch was never toggled.
     */
    private var mIsDefault: Int = 1
    private var mCityArea: Regions? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_add_address
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.add_address_ll_ab)
        mLlAb.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100)
        )
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mEtReceiver = findViewById(R.id.add_address_et_receiver)
        mEtPhone = findViewById(R.id.add_address_et_phone)
        mEtStreet = findViewById(R.id.add_address_et_street)
        mEtTaxNo = findViewById(R.id.add_address_et_taxno)
        mSbDefault = findViewById(R.id.add_address_sb_default)
    }

    private fun setListener() {
        intArrayOf(
            R.id.add_address_et_receiver, R.id.add_address_et_phone,
            R.id.add_address_et_street, R.id.add_address_et_taxno
        ).forEach {
            // Returning false lets the touch still reach the EditText, so the field gets focus and
            // normal editing once it has been made focusable.
            findViewById<View>(it).setOnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }
        // Leaving the phone field empty shows the error at once; it also stores the text, though
        // checkBeforeSubmit re-reads it anyway.
        mEtPhone.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    mPhone = mEtPhone.text.toString()
                    if (TextUtils.isEmpty(mPhone)) {
                        showToast(R.string.consignee_contact_err)
                    }
                }
            }
        intArrayOf(R.id.btn_back, R.id.add_address_btn_confirm)
            .forEach { findViewById<View>(it).setOnClickListener(this) }
        mSbDefault.setOnCheckedChangeListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.add_address_btn_confirm -> checkBeforeSubmit()
        }
    }

    /**
     * Checks run in form order and stop at the first failure, so only one toast shows per tap.
     */
    private fun checkBeforeSubmit() {
        mReceiver = mEtReceiver.text.toString()
        mPhone = mEtPhone.text.toString()
        mStreet = mEtStreet.text.toString()
        mTaxNo = mEtTaxNo.text.toString()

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
        // The tax number is optional: empty passes, while a non-empty value needs at least 6
        // characters, so "12345" is rejected and "123456" passes.
        if (!TextUtils.isEmpty(mTaxNo)) {
            if (mTaxNo.length < 6) {
                showToast(R.string.pls_input_taxno_err)
                return
            }
        }
        loadData(API.ADD_ADDRESS_LX, true)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        mIsDefault = if (isChecked) 1 else 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && RequestCode.SELECT_REGION == requestCode && data != null) {
            mProvince = data.getStringExtra(Key.country).toString()
        }
    }

    override fun initParams(param: MParam) {
        val api = param.api
        when (api) {
            API.ADD_ADDRESS_LX -> {
                param.addParam("token", F.mUser.token)
                param.addParam("name", mReceiver)
                param.addParam("province", mProvince)
                param.addParam("region", "403")
                // The tax number is sent under the zip_code key, and is empty when the user left
                // it blank.
                param.addParam("zip_code", mTaxNo)
                param.addParam("address", mStreet)
                param.addParam("mobile", mPhone)
                param.addParam("is_default", mIsDefault)
                // The signature is derived only from the phone number.
                val signature = SignatureUtil.getSignature(mPhone)
                param.addParam("signature", signature)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response is treated as a failed request for any API.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.ADD_ADDRESS_LX -> {
                val result = fromJson(response, Result::class.java)
                // Login expiry is checked before success, so an invalid session shows the login
                // dialog instead of the server message.
                if (result.isLoginInvalid) {
                    showLoginInvalidDialog()
                    return
                }
                if (result.isSuccess) {
                    // Posting AddressEvent on the default EventBus lets any subscribed screen
                    // react to the new address before this one closes; on failure the screen stays
                    // open and shows the server message.
                    EventBus.getDefault().post(AddressEvent())
                    finish()
                } else {
                    showToast(result.msg)
                }
            }
            else -> {}
        }
    }
}
