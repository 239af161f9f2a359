/*
 * Drives the order flow of the shop under Robolectric against the per-test server from ShopTest:
 * cart totals for a guest and a logged-in user, settling, paying, order lists, cancelling and
 * reviewing. Each test clicks real views, then uses w to pump the main looper until the screen
 * shows the expected state. It then checks the orders stored on the server and the intents the app
 * started. started reads the next started intent and checks its target, and open launches that
 * target with the intent's extras, so each click that starts an activity must be matched in order.
 * The @After hook resets the payment answer to unpaid so that a test setting "9000" does not leak
 * into the next one.
 */
package com.BELRALIA.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.BELRALIA.product.activity.*
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.model.Cart
import com.BELRALIA.product.model.Cart_Product
import com.BELRALIA.product.model.Default_Photo
import com.alipay.sdk.app.PayTask
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class OrderTest : ShopTest() {
    private fun Activity.v(id: Int): View = findViewById(id)
    private fun Activity.t(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Each check first advances the looper clock 200 ms, on top of waitUntil's own 50 ms turn, so
     * delayed posts get to run; it still fails with "timed out" after waitUntil's default 10000
     * ms.
     */
    private fun w(done: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); done() }
    /**
     * Confirms the latest dialog by clicking its right button, so a dialog must have just been
     * shown.
     */
    private fun yes() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.new_alerts_btn_right).performClick()
    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)
    /**
     * A RecyclerView has no rows until it is measured and laid out, so it is measured unspecified
     * and laid out to 1000x2000 before the first child is returned; only rows that fit those 2000
     * px exist.
     */
    private fun RecyclerView.item(): View { measure(0, 0); layout(0, 0, 1000, 2000); return getChildAt(0) }
    /**
     * item() is called only for its layout side effect; the status text of every laid-out row is
     * then read in list order.
     */
    private fun RecyclerView.statuses() = item().let { (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.item_order_tv_status).text.toString() } }
    /**
     * The !! fails the test when no activity was started, and the assert fails it when the click
     * opened a different screen.
     */
    private fun started(c: Class<*>): Intent = nextStarted()!!.also { assertEquals(c.name, it.component!!.className) }
    private fun <T : Activity> open(c: Class<T>): T = launch(c, started(c).extras)
    private fun order(id: Long) = Bundle().apply { putLong(Key.ORDER_ID, id) }

    /**
     * Per PayTask, "6001" means not paid, which is the default every test starts from.
     */
    @After fun unpaid() = PayTask.setResultStatus("6001")

    // 1 cart: guest's local cart, settle as guest → login → settle; server cart when logged in
    @Test fun cart() {
        // A guest cart of one item at 4.20 × 3 gives the 12.60 checked below.
        F.cartList.add(Cart(1, "Oranges", "4.20", 3, Cart_Product("", "", 0, 0.0, "", Default_Photo("", ""))))
        val main = launch(MainActivity::class.java)
        main.v(R.id.main_rb_cart).performClick()
        w { main.t(R.id.cart_tv_total) == "12.60" }
        // As a guest, settling leads to LoginActivity rather than SettleActivity.
        main.v(R.id.cart_btn_settle).performClick()
        val login = open(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.login_et_email).setText("demo@shop.test")
        login.findViewById<EditText>(R.id.login_et_pwd).setText("123456")
        login.v(R.id.login_btn_login).performClick()
        // After login the cart tab shows the server's cart (7.90) in place of the local one.
        w { main.t(R.id.cart_tv_total) == "7.90" }
        // The SettleActivity started after login still carries the guest goods, so it totals 12.60
        // while the cart tab already shows 7.90.
        assertEquals("12.60", open(SettleActivity::class.java).t(R.id.settle_tv_total))
        main.v(R.id.cart_btn_settle).performClick()
        assertEquals(8L, started(SettleActivity::class.java).getParcelableArrayListExtra<Cart>(Key.SETTLE_GOODS)!![0].itemId)
    }

    // 2 settle: no default address → server's message; order made, cart and order list reload, pay opens
    @Test fun settle() {
        loginDemo()
        val main = launch(MainActivity::class.java)
        main.v(R.id.main_rb_cart).performClick()
        w { main.t(R.id.cart_tv_total) == "7.90" }
        main.v(R.id.cart_btn_settle).performClick()
        val settle = open(SettleActivity::class.java)
        assertEquals("7.90", settle.t(R.id.settle_tv_total))
        // The order list is opened beside the settle screen so that its reload after submitting
        // can be watched; it starts with one row.
        val list = launch(OrderActivity::class.java).rv(R.id.order_rv_order)
        w { list.adapter!!.itemCount == 1 }
        // Without a default address, submitting fails and the server's message appears as a toast.
        server.users[0].addresses[0].isDefault = false
        settle.v(R.id.settle_btn_submit).performClick()
        w { toast() == "please set a default address" }
        server.users[0].addresses[0].isDefault = true
        settle.v(R.id.settle_btn_submit).performClick()
        // Success must show on three screens at once: settle closes, the cart tab drops to 0.00
        // and the list grows to 2.
        w { settle.isFinishing && main.t(R.id.cart_tv_total) == "0.00" && list.adapter!!.itemCount == 2 }
        val o = server.orders.last()
        assertEquals(o.id, started(OrderPayActivity::class.java).getLongExtra(Key.ORDER_ID, 0))
        assertEquals(7.9, o.total, 0.001)
    }

    // 3 pay: unpaid → failure toast, stays; paid → closes and the detail reloads
    @Test fun pay() {
        loginDemo()
        val d = launch(OrderDetailActivity::class.java, order(1))
        // The detail is loaded first so that its reload after payment can be seen.
        w { d.t(R.id.order_detail_tv_status) == "To deliver" }
        val pay = launch(OrderPayActivity::class.java, order(1))
        pay.v(R.id.order_pay_btn_pay).performClick()
        // With the unpaid answer, the pay screen shows pay_failed and stays open, and the order
        // keeps status 10 on the server.
        w { toast() == app.getString(R.string.pay_failed) }
        assertFalse(pay.isFinishing)
        assertEquals(10, server.orders[0].status)
        // Blanking the status means the next wait passes only if the detail screen reloads after a
        // successful payment.
        d.findViewById<TextView>(R.id.order_detail_tv_status).text = ""
        PayTask.setResultStatus("9000")
        pay.v(R.id.order_pay_btn_pay).performClick()
        w { pay.isFinishing && d.t(R.id.order_detail_tv_status) == "To deliver" }
    }

    // 4 orders: all, to deliver with Mine's badge, detail, pay, cancel, empty view, go shopping
    @Test fun orders() {
        loginDemo()
        val main = launch(MainActivity::class.java)
        val rg = main.findViewById<RadioGroup>(R.id.main_rg_tab)
        rg.check(R.id.main_rb_mine)
        w { main.t(R.id.mine_tv_to_delivery_cnt) == "1" }
        main.v(R.id.mine_ll_order_all).performClick()
        val all = open(OrderActivity::class.java).rv(R.id.order_rv_order)
        w { all.adapter!!.itemCount == 3 }
        // getChildAt(2) below is valid only because statuses() has just laid the list out.
        assertEquals(listOf("On its way", "To deliver", "Completed"), all.statuses())
        all.getChildAt(2).performClick()
        assertEquals(3L, started(OrderDetailActivity::class.java).getLongExtra(Key.ORDER_ID, 0))
        // The to-deliver entry opens the same list screen, showing only order 1.
        main.v(R.id.mine_ll_order_to_delivery).performClick()
        val a = open(OrderActivity::class.java)
        val rv = a.rv(R.id.order_rv_order)
        w { rv.adapter!!.itemCount == 1 }
        assertEquals(listOf("To deliver"), rv.statuses())
        rv.item().performClick()
        assertEquals(1L, started(OrderDetailActivity::class.java).getLongExtra(Key.ORDER_ID, 0))
        rv.item().findViewById<View>(R.id.item_order_btn_pay).performClick()
        assertEquals(1L, started(OrderPayActivity::class.java).getLongExtra(Key.ORDER_ID, 0))
        // Cancel asks first; after yes() the row goes, the to-deliver count drops to 0 and the
        // server sets status 90.
        rv.item().findViewById<View>(R.id.item_order_btn_cancel).performClick()
        yes()
        w { rv.adapter!!.itemCount == 0 && F.toDeliveryCnt == 0 }
        assertEquals(90, server.orders[0].status)
        assertEquals(View.VISIBLE, a.v(R.id.order_ll_empty).visibility)
        // An empty count hides Mine's badge with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.v(R.id.mine_tv_to_delivery_cnt).visibility)
        // Go shopping closes the list and switches the main screen to the index tab.
        a.v(R.id.order_btn_go_shopping).performClick()
        assertTrue(a.isFinishing)
        assertEquals(R.id.main_rb_index, rg.checkedRadioButtonId)
    }

    // 5 order detail: fields, pay, cancel after yes
    @Test fun orderDetail() {
        loginDemo()
        val d = launch(OrderDetailActivity::class.java, order(1))
        w { d.t(R.id.order_detail_tv_no) == "SO202601100001" }
        assertEquals(2, d.rv(R.id.order_detail_rv_goods).adapter!!.itemCount)
        assertEquals("Demo", d.t(R.id.order_detail_tv_receiver))
        assertEquals("46001234B", d.t(R.id.order_detail_tv_taxno))
        // The actual payment is split over two views, so 128.50 shows as "128" and ".50".
        assertEquals("128", d.t(R.id.order_detail_tv_actual_pay_integer))
        assertEquals(".50", d.t(R.id.order_detail_tv_actual_pay_decimal))
        assertEquals("Paid online", d.t(R.id.order_detail_tv_pay_method))
        assertEquals("2026-01-10 09:15:00", d.t(R.id.order_detail_tv_create_time))
        d.v(R.id.order_detail_btn_pay).performClick()
        assertEquals(1L, started(OrderPayActivity::class.java).getLongExtra(Key.ORDER_ID, 0))
        d.v(R.id.order_detail_btn_cancel).performClick()
        yes()
        w { d.t(R.id.order_detail_tv_status) == "Cancelled" }
        // Once cancelled, the pay and cancel row is hidden.
        assertEquals(View.GONE, d.v(R.id.order_detail_ll_action).visibility)
        assertEquals(90, server.orders[0].status)
    }

    /**
     * Opens order 3's detail, clicks evaluate on its first goods row and returns the
     * EvaluateActivity that the click started; evaluate calls it twice, the second time to see the
     * saved review.
     */
    private fun review(): EvaluateActivity {
        val rv = launch(OrderDetailActivity::class.java, order(3)).rv(R.id.order_detail_rv_goods)
        w { rv.adapter!!.itemCount == 2 }
        rv.item().findViewById<View>(R.id.item_order_goods_btn_evaluate).performClick()
        return open(EvaluateActivity::class.java)
    }

    // 6 evaluate: at least one star, stored on the server, then read-only
    @Test fun evaluate() {
        loginDemo()
        val e = review()
        assertEquals("1", e.t(R.id.evaluate_tv_quantity))
        assertEquals("Cast-iron pan", e.t(R.id.evaluate_tv_name))
        val rb = e.findViewById<RatingBar>(R.id.evaluate_rb_stars)
        // Setting 0 reads back 1, so the bar never falls below one star.
        rb.rating = 0f
        assertEquals(1f, rb.rating)
        rb.rating = 4f
        e.findViewById<EditText>(R.id.evaluate_et_content).setText("Great pan")
        e.v(R.id.evaluate_btn_submit).performClick()
        w { e.isFinishing }
        // Index 2 is order 3; the review is stored on its first goods item.
        val g = server.orders[2].goods[0]
        assertEquals(4, g.score)
        assertEquals("Great pan", g.review)
        // Reopened, the review is read-only: the bar is an indicator, the text is filled in and
        // submit is hidden.
        val r = review()
        assertTrue(r.findViewById<RatingBar>(R.id.evaluate_rb_stars).isIndicator)
        assertEquals(4f, r.findViewById<RatingBar>(R.id.evaluate_rb_stars).rating)
        assertEquals("Great pan", r.t(R.id.evaluate_et_content))
        assertEquals(View.GONE, r.v(R.id.evaluate_btn_submit).visibility)
    }
}
