/*
 * Base activity that sends a screen's network requests and passes the replies to subclass hooks.
 * loadData builds an MParam for an API and lets the subclass fill it through initParams. It then
 * sends the request with OkHttpUtils as a GET, form POST or JSON POST, chosen by the API's
 * httpMethod. The offline case, transport errors and response bodies all end in the private
 * disposeResult, which closes the loading dialog if one was requested and then calls the open
 * disposeResult(api, response), where null means no data. The class also offers forwarding helpers
 * to F, shared dialog builders sized to F.mDisplayWidth, logout handling and a locale-wrapped base
 * context.
 */
package com.BELRALIA.product.activity

import android.content.Context
import android.view.Gravity
import com.BELRALIA.common.activity.BaseActivity
import com.BELRALIA.common.dialog.OnHintListener
import com.BELRALIA.common.dialog.OnNewClickListener
import com.BELRALIA.common.util.L
import com.BELRALIA.common.util.NetworkUtil
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.HttpMethod
import com.BELRALIA.product.dialog.LoadingDialog
import com.BELRALIA.product.dialog.NewAlertsDialog
import com.BELRALIA.product.dialog.NewHintDialog
import com.BELRALIA.product.model.LoginChangeEvent
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.util.MultiLanguageUtil
import com.tencent.bugly.crashreport.CrashReport
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import de.greenrobot.event.EventBus
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.MediaType

abstract class DataLoadActivity : BaseActivity() {

    private var TAG = "ServerApi"
    protected var TAKE_COUNT = 10
    /**
     * Each helper down to getBoolean forwards its arguments unchanged to the F method of the same
     * name.
     */
    protected fun toJson(src: Any): String? {
        return F.toJson(src)
    }

    protected fun <T> fromJson(json: String, clazz: Class<T>): T {
        return F.fromJson(json, clazz)
    }

    protected fun <T> fromJson(json: String, typeOfT: Type): T {
        return F.fromJson<T>(json, typeOfT)
    }

    protected fun putString(key: String, value: String) {
        F.putString(key, value)
    }

    protected fun getString(key: String, defValue: String): String {
        return F.getString(key, defValue)
    }

    protected fun putBoolean(key: String, value: Boolean) {
        F.putBoolean(key, value)
    }

    protected fun getBoolean(key: String, defValue: Boolean): Boolean {
        return F.getBoolean(key, defValue)
    }

    /**
     * Connectivity is checked first. When offline, the subclass gets disposeResult(api, null) at
     * once, with loadHint false because no dialog was opened. Otherwise the optional loading
     * dialog opens before the request is sent.
     */
    protected fun loadData(api: API, loadHint: Boolean) {
        if (!NetworkUtil.isNetworkConnected(this)) {
            disposeResult(api, null, false)
            return
        }
        if (loadHint)
            showLoadingDialog()
        loadData(initParams(api, loadHint))
    }

    /**
     * Created on the first show and reused for later requests, so all hinted requests share one
     * dialog.
     */
    private var mDataLoadingDialog: LoadingDialog? = null
        /**
         * Does nothing once the activity is finishing or destroyed, because a dialog cannot be
         * attached to that activity's window.
         */
        protected fun showLoadingDialog() {
            if (!isActivityExist)
                return
            if (mDataLoadingDialog == null)
                mDataLoadingDialog = LoadingDialog(this)
            // The isShowing check stops a second hinted request from showing the dialog again
            // while it is already up.
            if (mDataLoadingDialog != null && !mDataLoadingDialog!!.isShowing) {
                mDataLoadingDialog!!.show()
            }
        }

        /**
         * Because the dialog is shared, the first hinted request to finish closes it even if
         * another request is still running.
         */
        protected fun dismissLoadingDialog() {
            if (!isActivityExist)
                return
            if (mDataLoadingDialog != null && mDataLoadingDialog!!.isShowing) {
                mDataLoadingDialog!!.dismiss()
            }
        }

        private val isActivityExist: Boolean
            get() = !isDestroyed && !isFinishing

        /**
         * The Int overload passes its values to the dialog's Int setters, and the String overload
         * below passes literal text. Both size and centre the window before showing it.
         */
        protected fun showNewAlertsDialog(msg: Int, btnLeft: Int, btnRight: Int, l:OnNewClickListener) {
            NewAlertsDialog(this).apply {
                setMessage(msg)
                setLeftButton(btnLeft)
                setRightButton(btnRight)
                setOnNewClickListener(l)
            }.also {
                // The attributes are read, changed and assigned back, because assigning them is
                // what makes the window apply the new width.
                val lp = it.window?.attributes
                lp?.width = F.mDisplayWidth
                it.window?.attributes = lp
                it.window?.setGravity(Gravity.CENTER)
                it.show()
            }
        }

        protected fun showNewAlertsDialog(msg: String, btnLeft: String, btnRight: String, l:OnNewClickListener) {
            NewAlertsDialog(this).apply {
                setMessage(msg)
                setLeftButton(btnLeft)
                setRightButton(btnRight)
                setOnNewClickListener(l)
            }.also {
                val lp = it.window?.attributes
                lp?.width = F.mDisplayWidth
                it.window?.attributes = lp
                it.window?.setGravity(Gravity.CENTER)
                it.show()
            }
        }

        /**
         * listener defaults to null, so the hint can be shown without any callback.
         */
        protected fun showNewHintDialog(txtId: Int, listener: OnHintListener? = null) {
            NewHintDialog(this).also {
                it.setTitleTxt(txtId)
                it.setOnHintListener(listener)
            }.also {
                val lp = it.window?.attributes
                lp?.width = F.mDisplayWidth
                it.window?.attributes = lp
                it.window?.setGravity(Gravity.CENTER)
                it.show()
            }
        }

        protected fun showNewHintDialog(txt: String, listener: OnHintListener? = null) {
            NewHintDialog(this).also {
                it.setTitleTxt(txt)
                it.setOnHintListener(listener)
            }.also {
                val lp = it.window?.attributes
                lp?.width = F.mDisplayWidth
                it.window?.attributes = lp
                it.window?.setGravity(Gravity.CENTER)
                it.show()
            }
        }

        /**
         * Builds the request description and lets the subclass add parameters through the open
         * overload before the request is sent.
         */
        private fun initParams(api: API, loadHint: Boolean): MParam {
            val param = MParam(api, loadHint)
            initParams(param)
            return param
        }

        /**
         * Override this to add request parameters for each api; the default adds nothing.
         */
        open fun initParams(param: MParam) {}

        /**
         * Dispatches by the API's declared method. Any other value sends nothing and produces no
         * disposeResult call.
         */
        private fun loadData(param: MParam) {
            when (param.api.httpMethod) {
                HttpMethod.GET -> okHttpGet(param)
                HttpMethod.POST -> okHttpPost(param)
                HttpMethod.POST_JSON -> okHttpPostJson(param)
                else -> {
                }
            }
        }

        /**
         * param.params are sent as query parameters along with the headers from F.getHeaders().
         * Both callbacks go through disposeResult with this request's loadHint.
         */
        private fun okHttpGet(param: MParam) {
            L.d("Get-Request:" + param.requestUrl + ",params:" + param.params)
            OkHttpUtils.get()
                .url(param.requestUrl)
                .params(param.params)
                .headers(F.getHeaders())
                .build()
                .execute(object : StringCallback() {
                    // A transport failure reaches the subclass as a null response, the same as the
                    // offline case.
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        val msg = e?.message
                        if (msg != null)
                            L.d(TAG, msg)
                        disposeResult(param.api, null, param.loadHint)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        L.d(response!!)
                        disposeResult(param.api, response, param.loadHint)
                    }
                })
        }

        /**
         * Same flow as okHttpGet, except that param.params are sent as a form-encoded body.
         */
        private fun okHttpPost(param: MParam) {
            L.d("Post-Request:" + param.requestUrl + ",params:" + param.params)
            OkHttpUtils.post()
                .url(param.requestUrl)
                .params(param.params)
                .headers(F.getHeaders())
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        val msg = e?.message
                        if (msg != null)
                            L.d(TAG, msg)
                        disposeResult(param.api, null, param.loadHint)
                    }

                    override fun onResponse(response: String?, id: Int) {
                        L.d(response!!)
                        disposeResult(param.api, response, param.loadHint)
                    }
                })
        }


        /**
         * Sends param.paramsMap, not params, serialized as a JSON body with a UTF-8 JSON media
         * type. The same string is logged before sending.
         */
        private fun okHttpPostJson(param: MParam) {
            L.d(
                TAG,
                "Post-JSON-Request:" + param.requestUrl + ",params:" + F.toJson(param.paramsMap)
            )
            OkHttpUtils
                .postString()
                .url(param.requestUrl)
                .content(F.toJson(param.paramsMap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(F.getHeaders())
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception?, id: Int) {
                        val msg = e?.message
                        if (msg != null)
                            L.d(TAG, msg)
                        disposeResult(param.api, null, param.loadHint)
                    }

                    override fun onResponse(response: String, id: Int) {
                        L.d(TAG, response)
                        disposeResult(param.api, response, param.loadHint)
                    }
                })
        }


        /**
         * Common exit for every sent request and for the offline case: the loading dialog closes
         * first if this request asked for one, then the subclass hook runs. Exceptions from
         * handling a non-null body are caught, logged and reported through Bugly's CrashReport, so
         * a reply that fails to parse does not end the activity. The null path is not wrapped in
         * the try.
         */
        private fun disposeResult(api: API, response: String?, loadHint: Boolean) {
            if (loadHint)
                dismissLoadingDialog()
            if (response == null)
                disposeResult(api, null)
            else {
                L.json(response)
                try {
                    disposeResult(api, response)
                } catch (e: Exception) {
                    L.d(TAG, "数据处理错误")
                    CrashReport.postCatchedException(e)
                    e.printStackTrace()
                }

            }
        }

        /**
         * Override this for each api. response is null when offline or when the request fails, and
         * otherwise holds the raw body string.
         */
        open fun disposeResult(api: API, response: String?) {}


        /**
         * Shows the login_invalid hint and logs out when the hint's listener fires.
         */
        protected fun showLoginInvalidDialog() {
            showNewHintDialog(R.string.login_invalid, object : OnHintListener {
                override fun onHint() {
                    logout()
                }
            })
        }

        /**
         * After F.logout, a LoginChangeEvent is posted on the default EventBus so that subscribers
         * can react to the change in login state.
         */
        protected fun logout() {
            F.logout(this)
            EventBus.getDefault().post(LoginChangeEvent())
        }

        private fun reLogin() {
            F.logout(this)
        }

        /**
         * Passes the incoming context through MultiLanguageUtil before the framework attaches it,
         * so this activity's resources come from the returned context.
         */
        override fun attachBaseContext(newBase: Context?) {
            val context = MultiLanguageUtil.attachBaseContext(newBase)
            super.attachBaseContext(context)
        }
    }
