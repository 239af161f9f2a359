package com.BELRALIA.product.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object AppUpdateUtils {

    /**
     * Asks the system to install the downloaded APK, which it reads through the FileProvider.
     */
    @JvmStatic
    fun installApp(context: Context, file: File?) {
        if (file == null) return
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
