package com.BELRALIA.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.BELRALIA.product.model.User
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import stubserver.ShopServer

/**
 * Runs each test against its own stand-in server, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ShopTest {
    lateinit var server: ShopServer
    val app: App get() = RuntimeEnvironment.getApplication() as App
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startServer() {
        server = ShopServer.start(0)
        F.serverUrl = server.url()
    }

    @After
    fun stopServer() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    /**
     * Runs the main looper, its clock 50 ms on each turn, until [done] holds, while the server
     * answers on other threads.
     */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    fun <T : Activity> launch(cls: Class<T>, extras: Bundle? = null): T {
        val intent = Intent(app, cls)
        if (extras != null) intent.putExtras(extras)
        val controller = Robolectric.buildActivity(cls, intent)
        controllers.add(controller)
        return controller.setup().get()
    }

    /** Logs the demo user in as a saved login would have. */
    fun loginDemo() {
        val user = User("1", "612345678", "Demo", "")
        user.token = server.newToken(server.users[0])
        F.login(app, user)
        F.putHeader("X-LXAPI-Authorization", user.token)
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}
