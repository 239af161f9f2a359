/*
 * Checks start-up and failure handling against the per-test server. A saved login and local cart
 * are restored by the Application's onCreate, and the home tab loads its goods. With no active
 * network, login and the Mine tab report request_failed. A server answering every path with an
 * empty JSON array makes answer handling fail, which is logged while the main screen stays open
 * and Mine still shows.
 */
package com.BELRALIA.product

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.BELRALIA.product.activity.LoginActivity
import com.BELRALIA.product.activity.MainActivity
import com.BELRALIA.product.fragment.IndexFragment
import com.BELRALIA.product.model.Cart
import com.BELRALIA.product.model.Cart_Product
import com.BELRALIA.product.model.Default_Photo
import com.BELRALIA.product.model.User
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

class StartTest : ShopTest() {

    @Test
    fun startLoadsSavedStateAndOpensHomeTab() {
        // Login and cart are saved, then wiped from memory, so onCreate must bring both back from
        // storage.
        loginDemo()
        F.cartList.add(Cart(5, "Tea", "3.00", 2, Cart_Product("", "", 0, 0.0, "", Default_Photo("", ""))))
        F.saveCartLocal()
        F.mUser = User()
        F.cartList.clear()
        app.onCreate()
        // The server URL is set again after onCreate so that requests still reach this test's
        // server.
        F.serverUrl = server.url()
        assertTrue(F.isLogin())
        assertEquals("Demo", F.mUser.nickName)
        assertEquals(F.mUser.token, F.getHeaders()["X-LXAPI-Authorization"])
        assertEquals(2, F.cartList[0].itemNumber)

        val main = launch(MainActivity::class.java)
        assertEquals(4, main.findViewById<RadioGroup>(R.id.main_rg_tab).childCount)
        // At start only one fragment exists, the home tab's IndexFragment, and it is visible.
        val index = main.supportFragmentManager.fragments.single()
        assertTrue(index is IndexFragment && index.isVisible)
        val goods = main.findViewById<RecyclerView>(R.id.index_rv_goods)
        waitUntil { goods.adapter!!.itemCount == 10 }
    }

    @Test
    fun withoutNetworkScreensShowRequestFailed() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info, the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null)
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.login_et_email).setText("demo@shop.test")
        login.findViewById<EditText>(R.id.login_et_pwd).setText("123456")
        login.findViewById<View>(R.id.login_btn_login).performClick()
        // The toast is read straight after the click, without waiting.
        assertEquals(app.getString(R.string.request_failed), toast())

        // Clears the login toast so that the wait below sees only the Mine tab's.
        ShadowToast.reset()
        loginDemo()
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.main_rb_mine).performClick()
        waitUntil { toast() == app.getString(R.string.request_failed) }
    }

    @Test
    fun answerThatFailsHandlingIsReportedAndScreenLivesOn() {
        val bad = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path answers 200 with the two-byte body "[]".
        bad.createContext("/") { it.sendResponseHeaders(200, 2); it.responseBody.use { o -> o.write("[]".toByteArray()) } }
        bad.start()
        try {
            F.serverUrl = "http://127.0.0.1:${bad.address.port}/"
            loginDemo()
            val main = launch(MainActivity::class.java)
            // Waits until at least three entries with this message are logged under the ServerApi
            // tag.
            waitUntil { ShadowLog.getLogsForTag("ServerApi").count { it.msg == "数据处理错误" } >= 3 }
            assertFalse(main.isFinishing)
            main.findViewById<View>(R.id.main_rb_mine).performClick()
            // The safe call covers the time before the Mine tab's view exists.
            waitUntil { main.findViewById<View>(R.id.mine_tv_nickname)?.isShown == true }
        } finally {
            bad.stop(0)
        }
    }
}
