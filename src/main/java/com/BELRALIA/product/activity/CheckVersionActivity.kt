/*
 * Adds an update check on top of the request flow in DataLoadActivity. checkVersion sends the
 * VERSION request without a loading dialog, and the reply opens a VersionUpdateDialog when the
 * server's version is higher than F.VERSION_CODE. When the user accepts, DownloadService is bound,
 * and its binder starts downloading the stored URL into the stored folder. The download callback
 * updates the dialog's progress and starts installation. The private fields carry state between
 * these steps and are filled only in that order.
 */
package com.BELRALIA.product.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.view.Gravity
import com.BELRALIA.common.util.L
import com.BELRALIA.common.util.NumberParser
import com.BELRALIA.product.F
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.dialog.VersionUpdateDialog
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.result.ResultVersion
import com.BELRALIA.product.service.DownloadService
import com.BELRALIA.product.util.AppUpdateUtils
import java.io.File

@SuppressLint("Registered")
abstract class CheckVersionActivity: DataLoadActivity(), VersionUpdateDialog.OnVersionUpdateListener {
    /**
     * Download folder. It is set in onVersionUpdate before the service is bound and stays null
     * until then.
     */
    private var targetPath: String? = null
    /**
     * Taken from the newest version entry when that entry is newer than the running build, then
     * handed to the download binder.
     */
    private var mApkUrl: String? = null
    /**
     * Kept so that download progress can be shown in the dialog that started the download.
     */
    private var dialog: VersionUpdateDialog? = null
    /**
     * Set only when the download finishes, so onClickToInstall does nothing before then.
     */
    private var apkFile: File? = null

    /**
     * Open so that subclasses can trigger the check; passing false means no loading dialog is
     * shown.
     */
    open fun checkVersion(){
        loadData(API.VERSION, false)
    }

    override fun initParams(param: MParam) {
        when(param.api){
            API.VERSION -> {
                // Only the VERSION request gets parameters here; other APIs get none from this
                // override.
                param.addParam("companyNo", 199)
                param.addParam("version", F.VERSION_CODE)
                param.addParam("type", 19)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // The base class passes null when there is no network or the request fails, and the check
        // then quietly ends.
        if (response == null){
            return
        }
        when(api){
            API.VERSION -> {
                val resultVersion = fromJson(response, ResultVersion::class.java)
                if ("success" != resultVersion.m)return
                if (resultVersion.d.isNotEmpty()){
                    // Only the last entry of d is compared, so the order of the server's list
                    // decides which version is offered.
                    val appVersion = resultVersion.d.last()
                    L.d(appVersion.version+" > "+F.VERSION_CODE)
                    // 0 is the fallback for an unparsable version. Example: server "57" against
                    // VERSION_CODE 56 opens the dialog, while "56" or lower does nothing.
                    if(NumberParser.parseInt(appVersion.version, 0) > F.VERSION_CODE){
                        mApkUrl = appVersion.url
                        VersionUpdateDialog(this)
                                .also { dialog = it }
                                .apply {
                                    setOnVersionUpdateListener(this@CheckVersionActivity)
                                    setAppVersion(appVersion)
                                    // Widens the window to F.mDisplayWidth and centres it, the
                                    // same way as the base class dialogs.
                                    val lp = window?.attributes
                                    lp?.width = F.mDisplayWidth
                                    window?.attributes = lp
                                    window?.setGravity(Gravity.CENTER)
                                }
                                .show()
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * The dialog calls this when the user accepts the update. targetPath must be set before the
     * binder callback reads it.
     */
    override fun onVersionUpdate() {
        targetPath = F.getDownloadFolder()
        downloadApp()
    }

    override fun onClickToInstall() {
        apkFile?.also {
            AppUpdateUtils.installApp(this, it)
        }
    }

    /**
     * Binding is asynchronous, so the download can start only once the binder arrives here.
     */
    private val conn = object : ServiceConnection{
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            startDownloadApp(service as DownloadService.DownloadBinder)
        }

        override fun onServiceDisconnected(name: ComponentName) {

        }
    }

    private fun downloadApp(){
        DownloadService.bindService(applicationContext, conn)
    }

    private fun startDownloadApp(binder: DownloadService.DownloadBinder){
        binder.start(mApkUrl, targetPath, object : DownloadService.DownloadCallback{
            override fun onStart() {

            }

            // Progress arrives as a fraction; for example, 0.42 becomes 42 on the dialog.
            override fun onProgress(progress: Float, totalSize: Long) {
                dialog!!.updateDownloadProgress((progress*100).toInt())
            }

            override fun setMax(totalSize: Long) {

            }

            // Forces the bar to 100, keeps the file for a later manual install through
            // onClickToInstall, and starts installation at once.
            override fun onFinish(file: File?): Boolean {
                dialog!!.updateDownloadProgress(100)
                apkFile = file
                AppUpdateUtils.installApp(this@CheckVersionActivity, file)
                return true
            }

            override fun onError(msg: String?) {
            }

            override fun onInstallAppAndAppOnForeground(file: File?): Boolean {
                return false
            }
        })
    }

}
