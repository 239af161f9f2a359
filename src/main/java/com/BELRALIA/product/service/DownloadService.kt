/*
 * Bound service whose binder starts an APK download through OkHttpManager and relays its events to
 * a DownloadCallback. bindService binds with BIND_AUTO_CREATE, which creates the service if
 * needed. The caller then receives DownloadBinder through its ServiceConnection and calls start.
 */
package com.BELRALIA.product.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import com.BELRALIA.product.util.HttpManager
import com.BELRALIA.product.util.OkHttpManager
import java.io.File

/**
 * Downloads the new APK for whoever binds it.
 */
class DownloadService : Service() {
    private val mBinder = DownloadBinder()

    override fun onBind(intent: Intent?): IBinder = mBinder

    inner class DownloadBinder : Binder() {

        fun start(url: String?, destDir: String?, callback: DownloadCallback) {
            // The file takes the URL's last path segment, so dl/new.apk gives new.apk; a URL with
            // no path falls back to app.apk.
            val fileName = Uri.parse(url).lastPathSegment ?: "app.apk"
            OkHttpManager().download(url, destDir, fileName, object : HttpManager.FileCallback {
                // Each start makes its own callback object, so mMaxSet applies to one download
                // only.
                private var mMaxSet = false

                override fun onBefore() {
                    callback.onStart()
                }

                override fun onResponse(file: File) {
                    callback.onFinish(file)
                }

                override fun onProgress(progress: Float, total: Long) {
                    // setMax fires once, with the total from the first progress report; every
                    // report, the first included, then goes to onProgress.
                    if (!mMaxSet) {
                        mMaxSet = true
                        callback.setMax(total)
                    }
                    callback.onProgress(progress, total)
                }

                override fun onError(errorInfo: String) {
                    callback.onError(errorInfo)
                }
            })
        }
    }

    interface DownloadCallback {
        fun onStart()

        fun onProgress(progress: Float, totalSize: Long)

        fun setMax(totalSize: Long)

        /** The download is done; true when the callback has handled the file. */
        fun onFinish(file: File?): Boolean

        fun onError(msg: String?)

        fun onInstallAppAndAppOnForeground(file: File?): Boolean
    }

    companion object {
        fun bindService(context: Context, connection: ServiceConnection) {
            context.bindService(Intent(context, DownloadService::class.java), connection, Context.BIND_AUTO_CREATE)
        }
    }
}
