/*
 * Robolectric tests for the main screen and the shopping screens reached from it: tab switching
 * and back handling, auto-login, the cart badge, the version update download, the home tab with
 * banner, category header and goods grid, the category tab, goods lists, search and the goods
 * detail buy button. Helpers run the main looper for a 200 ms frame, find the one visible fragment
 * and wait for a RecyclerView to hold a given item count before reading its view holders. Results
 * are checked against started intents, toasts and the server object's users, categories and
 * versions.
 */
package com.BELRALIA.product

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.BELRALIA.common.view.cptr.PtrFrameLayout
import com.BELRALIA.product.activity.*
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.dialog.VersionUpdateDialog
import com.BELRALIA.product.fragment.*
import com.BELRALIA.product.model.*
import com.BELRALIA.product.service.DownloadService
import com.zhy.http.okhttp.OkHttpUtils
import de.greenrobot.event.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class HomeTest : ShopTest() {
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * 200 ms of looper time lets posted layout and delayed work run.
     */
    private fun frame() = looper.idleFor(Duration.ofMillis(200))
    private fun main() = launch(MainActivity::class.java).also { frame() }
    private fun shown(a: MainActivity) = a.supportFragmentManager.fragments.single { !it.isHidden }
    private fun click(a: android.app.Activity, id: Int) { a.findViewById<View>(id).performClick(); looper.idle() }
    private fun started(cls: Class<*>) = nextStarted()!!.also { assertEquals(cls.name, it.component!!.className) }
    /**
     * findViewHolderForAdapterPosition returns null for items not laid out, so the count wait is
     * followed by a frame.
     */
    private fun grid(rv: RecyclerView, n: Int) = rv.also { waitUntil { it.adapter!!.itemCount == n }; frame() }
    private fun goods(a: MainActivity, n: Int = 10) = grid(a.findViewById(R.id.index_rv_goods), n)
    private fun item(rv: RecyclerView, p: Int) = rv.findViewHolderForAdapterPosition(p)!!.itemView
    private fun add(rv: RecyclerView, p: Int) = item(rv, p).findViewById<View>(R.id.item_goods_btn_add_cart).performClick()
    /**
     * The goods ids of the first server user's cart, in order.
     */
    private fun cart() = server.users[0].cart.map { it.goodsId }

    @Test fun tabsBackExit() { // job 1
        val a = main()
        for ((rb, f) in listOf(R.id.main_rb_category to CategoryFragment::class.java, R.id.main_rb_cart to CartFragment::class.java,
                R.id.main_rb_mine to MineFragment::class.java, R.id.main_rb_index to IndexFragment::class.java)) {
            click(a, rb)
            assertTrue(f.isInstance(shown(a)))
        }
        click(a, R.id.main_rb_cart)
        a.onBackPressed(); looper.idle()
        // Back from another tab returns to the home tab instead of leaving.
        assertTrue(shown(a) is IndexFragment)
        a.onBackPressed()
        assertEquals(a.getString(R.string.press_again_to_exit), toast())
        // On the home tab the first back only shows a toast; the second finishes.
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test fun autoLogin() { // job 2
        F.putString(Key.LAST_LOGIN_ACCOUNT, "demo@shop.test")
        F.putString(Key.LAST_LOGIN_PWD, "123456")
        main()
        waitUntil { OkHttpUtils.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 }
        looper.idle()
        // Saved account and password alone do not log in without REMEMBER_LOGIN; waiting for no
        // running OkHttp calls makes sure nothing is still pending.
        assertFalse(F.isLogin())
        F.putBoolean(Key.REMEMBER_LOGIN, true)
        var posted = false
        // EventBus calls a subscriber's onEvent method by its event type, so this object receives
        // LoginChangeEvent.
        val sub = object { fun onEvent(e: LoginChangeEvent) { posted = true } }
        EventBus.getDefault().register(sub)
        main()
        waitUntil { F.isLogin() }
        EventBus.getDefault().unregister(sub)
        assertTrue(posted)
        assertEquals(1L, server.tokens[F.getHeaders()["X-LXAPI-Authorization"]])
    }

    @Test fun cartBadge() { // job 3
        val badge = main().findViewById<TextView>(R.id.main_tv_cart_cnt)
        assertEquals(View.INVISIBLE, badge.visibility)
        val p = Cart_Product("", "", 0, 0.0, "", Default_Photo("", ""))
        F.cartList.addAll(listOf(Cart(1, "a", "1", 1, p), Cart(2, "b", "1", 1, p)))
        EventBus.getDefault().post(CartEvent())
        // With two Cart entries added and a CartEvent posted, the badge shows 2 and becomes
        // visible.
        assertEquals("2", badge.text)
        assertEquals(View.VISIBLE, badge.visibility)
        loginDemo()
        EventBus.getDefault().post(CartEvent())
        // After loginDemo the next CartEvent changes the count to 1.
        waitUntil { badge.text == "1" }
    }

    @Test fun versionUpdate() { // job 4
        server.versions[0].version = "1"
        main()
        waitUntil { OkHttpUtils.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 }
        looper.idle()
        // With version 1 on the server no update dialog is shown; with 2 one is.
        assertTrue(ShadowDialog.getShownDialogs().none { it is VersionUpdateDialog })
        server.versions[0].version = "2"
        main()
        waitUntil { ShadowDialog.getShownDialogs().any { it is VersionUpdateDialog } }
        val d = ShadowDialog.getShownDialogs().filterIsInstance<VersionUpdateDialog>().single()
        // Under Robolectric, bindService for DownloadService receives the binder of a service set
        // up here.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java),
                Robolectric.setupService(DownloadService::class.java).onBind(null))
        d.findViewById<View>(R.id.version_update_btn_update).performClick()
        lateinit var i: Intent
        waitUntil { nextStarted()?.also { i = it } != null }
        // The finished download leads to an install intent matching the one
        // AppUpdateUtils.installApp builds: ACTION_VIEW with the APK MIME type.
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("application/vnd.android.package-archive", i.type)
        assertEquals(100, d.findViewById<ProgressBar>(R.id.version_update_pb_progress).progress)
        assertTrue(File(F.getDownloadFolder(), "app.apk").length() > 0)
    }

    @Test fun homeTab() { // job 5
        val a = main()
        val g = goods(a)
        val rv = a.findViewById<RecyclerView>(R.id.index_rv_dummy)
        val ab = a.findViewById<View>(R.id.index_ll_ab)
        ((a.findViewById<ViewGroup>(R.id.index_banner).getChildAt(0) as ViewGroup).getChildAt(0)).performClick()
        // Child 0 of child 0 is the first banner page; clicking it opens product 3.
        assertEquals(3L, started(GoodsDetailActivity::class.java).getLongExtra(Key.PRODUCT_ID, 0))
        val cats = a.findViewById<ViewGroup>(R.id.index_header_cat)
        assertEquals(3, cats.childCount)
        for ((r, c, id) in listOf(Triple(0, 0, 1L), Triple(0, 2, 2L), Triple(2, 0, 5L))) {
            (cats.getChildAt(r) as ViewGroup).getChildAt(c).performClick()
            // Each (row, column) cell of the category header opens the goods list of its category
            // id.
            assertEquals(id, started(GoodsListActivity::class.java).getLongExtra(Key.CATEGORY_ID, 0))
        }
        (item(rv, 0) as com.BELRALIA.product.view.IndexHeaderView).setCateData(arrayListOf())
        // Setting empty category data removes all header rows.
        assertEquals(0, cats.childCount)
        assertEquals(0, (ab.background as ColorDrawable).alpha)
        rv.scrollBy(0, 60)
        // The action bar background alpha goes from 0 at the top, through a partial value after 60
        // px, to 255 once scrolled far.
        assertTrue((ab.background as ColorDrawable).alpha in 1..254)
        rv.scrollBy(0, 100000)
        assertEquals(255, (ab.background as ColorDrawable).alpha)
        // Scrolling to the end loaded more goods, 10 to 14, and the pull-to-refresh below brings
        // the grid back to the first 10.
        goods(a, 14)
        a.findViewById<PtrFrameLayout>(R.id.ptr_frame_layout).autoRefresh()
        goods(a)
        server.categories.removeAt(4)
        val b = main()
        // With one category fewer on the server a new main screen builds two header rows instead
        // of three.
        waitUntil { b.findViewById<ViewGroup>(R.id.index_header_cat).childCount == 2 }
    }

    @Test fun addCartHome() { // job 6
        loginDemo()
        val a = main()
        val g = goods(a)
        add(g, 0)
        // Logged in, the add goes to the server cart after the goods already there, and the badge
        // counts both.
        waitUntil { cart() == listOf(8L, 1L) && a.findViewById<TextView>(R.id.main_tv_cart_cnt).text == "2" }
        assertEquals(app.getString(R.string.add_cart_success), toast())
        F.logout(app)
        add(g, 0); add(g, 0); add(g, 1)
        assertEquals(app.getString(R.string.add_cart_success), toast())
        F.cartList = ArrayList()
        F.init(app)
        // Logged out, item 0 was added twice and item 1 once; after clearing F.cartList and
        // calling F.init the list holds item 1 with count 2 and item 2 with count 1.
        assertEquals(listOf(1L to 2, 2L to 1), F.cartList.map { it.itemId to it.itemNumber })
    }

    @Test fun homeButtons() { // job 7
        val a = main()
        val g = goods(a)
        click(a, R.id.index_btn_category)
        assertTrue(shown(a) is CategoryFragment)
        a.onBackPressed()
        click(a, R.id.index_btn_cart)
        assertTrue(shown(a) is CartFragment)
        click(a, R.id.index_tv_search)
        started(SearchActivity::class.java)
        item(g, 1).performClick()
        assertEquals(2L, started(GoodsDetailActivity::class.java).getLongExtra(Key.PRODUCT_ID, 0))
    }

    @Test fun categoryTab() { // job 8
        val a = main()
        click(a, R.id.main_rb_category)
        val lv = a.findViewById<ListView>(R.id.category_lv_category)
        waitUntil { lv.count == 5 }
        // The second category row reads Bakery and opens category id 2.
        assertEquals("Bakery", lv.getItemAtPosition(1))
        shadowOf(lv).performItemClick(1)
        assertEquals(2L, started(GoodsListActivity::class.java).getLongExtra(Key.CATEGORY_ID, 0))
    }

    @Test fun goodsListAndSearch() { // job 9
        val l = launch(GoodsListActivity::class.java, Bundle().apply { putLong(Key.CATEGORY_ID, 2) })
        val rv = grid(l.findViewById(R.id.goods_list_rv_goods), 3)
        assertEquals("Bakery", l.findViewById<TextView>(R.id.goods_list_tv_title).text)
        item(rv, 0).performClick()
        assertEquals(2L, started(GoodsDetailActivity::class.java).getLongExtra(Key.PRODUCT_ID, 0))
        add(rv, 2)
        // Logged out, the add shows up in F.cartList as item 12.
        assertEquals(listOf(12L), F.cartList.map { it.itemId })
        assertEquals(app.getString(R.string.add_cart_success), toast())
        loginDemo()
        val s = launch(SearchActivity::class.java)
        s.findViewById<EditText>(R.id.search_et_keyword).setText("cr")
        click(s, R.id.search_btn_search)
        // The search for "cr" yields two goods; after login, adding one goes to the server cart.
        val r = grid(s.findViewById(R.id.goods_list_rv_goods), 2)
        item(r, 1).performClick()
        assertEquals(12L, started(GoodsDetailActivity::class.java).getLongExtra(Key.PRODUCT_ID, 0))
        add(r, 0)
        waitUntil { cart() == listOf(8L, 6L) }
    }

    @Test fun goodsDetailBuy() { // job 10
        val d = launch(GoodsDetailActivity::class.java, Bundle().apply { putLong(Key.PRODUCT_ID, 3) })
        val name = d.findViewById<TextView>(R.id.goods_detail_tv_name)
        waitUntil { name.text == "Extra virgin olive oil 5L" }
        // The price is shown with two decimals.
        assertEquals("42.50", d.findViewById<TextView>(R.id.goods_detail_tv_price).text)
        fun login(extras: Bundle?) = launch(LoginActivity::class.java, extras).let { l ->
            l.findViewById<EditText>(R.id.login_et_email).setText("demo@shop.test")
            l.findViewById<EditText>(R.id.login_et_pwd).setText("123456")
            click(l, R.id.login_btn_login)
            waitUntil { F.isLogin() }
        }
        click(d, R.id.goods_detail_btn_buy)
        started(LoginActivity::class.java) // left with Back, then a plain login
        login(null)
        // A login without the FROM_GOODS_DETAIL extra starts nothing more.
        assertNull(nextStarted())
        F.logout(app)
        click(d, R.id.goods_detail_btn_buy)
        val i = started(LoginActivity::class.java)
        assertTrue(i.getBooleanExtra(Key.FROM_GOODS_DETAIL, false))
        login(i.extras)
        // A login carrying FROM_GOODS_DETAIL goes on to SettleActivity, and a buy while logged in
        // opens it directly; both carry product 3 as the single settle item.
        for (s in listOf(started(SettleActivity::class.java).also { click(d, R.id.goods_detail_btn_buy) }, started(SettleActivity::class.java)))
            assertEquals(3L, s.getParcelableArrayListExtra<Cart>(Key.SETTLE_GOODS)!!.single().itemId)
    }
}
