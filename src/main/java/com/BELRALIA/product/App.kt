/*
 * Application startup: restores F's saved state first, then sets up the shared ImageLoader with
 * its default configuration.
 */
package com.BELRALIA.product

import android.app.Application
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        F.init(this)
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this))
    }
}
