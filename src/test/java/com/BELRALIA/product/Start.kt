package com.BELRALIA.product

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.BELRALIA.product.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.ShopServer
import java.io.File
import java.net.URI
import java.time.Duration

/**
 * Starts the program: the stand-in server at the server_url setting's port, then the app's
 * Application and launcher activity under Robolectric; writes a screenshot of the first screen.
 * Run by the README's start command (its name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val server = ShopServer.start(URI(app.getString(R.string.server_url)).port)
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val end = System.currentTimeMillis() + 5000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(50)
            }
            val root = main.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screenshot-main.png").absoluteFile
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot of the first screen: $file")
        } finally {
            server.stop()
        }
    }
}
