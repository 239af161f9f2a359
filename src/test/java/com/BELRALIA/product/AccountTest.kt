/*
 * Robolectric tests that drive the account screens through their views: login with remembered
 * credentials, password recovery by captcha, registration, password change, the mine tab, settings
 * with language choice, the about and demo screens, and the invalid-login hint. Checks compare
 * what screens show and start with the server object's users, tokens and orders. Activities
 * started by the app are not run; tests launch the target themselves and feed results back by
 * hand.
 */
package com.BELRALIA.product

import android.app.Activity
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.BELRALIA.common.view.switchbutton.SwitchButton
import com.BELRALIA.product.activity.*
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.constants.RequestCode
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

class AccountTest : ShopTest() {
    private val mail = "demo@shop.test"
    private fun Activity.et(id: Int) = findViewById<EditText>(id)
    private fun Activity.tv(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * ShadowToast is reset before the click and the main looper idled after it, so work posted by
     * the click runs before the caller looks at toasts or state.
     */
    private fun Activity.click(id: Int) { ShadowToast.reset(); findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    private fun s(id: Int) = app.getString(id)
    /**
     * Takes the next started intent, fails unless it targets cls, and returns it for checks on its
     * extras.
     */
    private fun started(cls: Class<*>) = nextStarted()!!.also { assertEquals(cls.name, it.component!!.className) }
    private fun dialogClick(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    /**
     * The wait ends on either outcome, finishing on success or a toast on failure, so callers
     * check which one happened.
     */
    private fun login(acc: String, pwd: String) = launch(LoginActivity::class.java).apply {
        et(R.id.login_et_email).setText(acc); et(R.id.login_et_pwd).setText(pwd); click(R.id.login_btn_login)
        waitUntil { isFinishing || toast() != null }
    }
    private fun mine() = launch(MainActivity::class.java).apply { click(R.id.main_rb_mine) }

    // job 1
    @Test
    fun logsInAndRemembers() {
        var a = launch(LoginActivity::class.java)
        // Empty fields are checked account first, then password.
        a.click(R.id.login_btn_login)
        assertEquals(s(R.string.pls_input_email_or_phone), toast())
        a.et(R.id.login_et_email).setText(mail)
        a.click(R.id.login_btn_login)
        assertEquals(s(R.string.pls_input_pwd), toast())
        a = login(mail, "bad")
        assertEquals("登录失败", toast())
        assertFalse(F.isLogin() || a.isFinishing)
        a.findViewById<SwitchButton>(R.id.login_sb_show_pwd).isChecked = true
        assertFalse(a.et(R.id.login_et_pwd).transformationMethod is PasswordTransformationMethod)
        a.findViewById<CheckBox>(R.id.login_cb_remember_login).isChecked = true
        a.et(R.id.login_et_pwd).setText("123456")
        a.click(R.id.login_btn_login)
        waitUntil { a.isFinishing }
        assertEquals("Demo", F.mUser.nickName)
        // The auth header now sent maps to user id 1 in server.tokens.
        assertEquals(1L, server.tokens[F.getHeaders()["X-LXAPI-Authorization"]])
        // With remember on, a new login screen is prefilled with both account and password.
        a = launch(LoginActivity::class.java)
        assertEquals(mail, a.et(R.id.login_et_email).text.toString())
        assertEquals("123456", a.et(R.id.login_et_pwd).text.toString())
        F.logout(app)
        a.findViewById<CheckBox>(R.id.login_cb_remember_login).isChecked = false
        a.et(R.id.login_et_email).setText("612345678")
        a.click(R.id.login_btn_login)
        waitUntil { a.isFinishing && F.isLogin() }
        // After a login with remember off the password field starts empty, and the saved password
        // is an empty string rather than absent, since the "x" default would show otherwise.
        assertEquals("", launch(LoginActivity::class.java).et(R.id.login_et_pwd).text.toString())
        assertEquals("", F.getString(Key.LAST_LOGIN_PWD, "x"))
    }

    // job 2
    @Test
    fun findsPasswordAndLogsIn() {
        val l = launch(LoginActivity::class.java)
        l.click(R.id.login_btn_forget_pwd)
        // The forget button starts ForgetPwdActivity for a result with RequestCode.FIND_PWD; the
        // screen is then launched separately and its result handed back further down.
        val req = shadowOf(l).nextStartedActivityForResult
        assertEquals(ForgetPwdActivity::class.java.name, req.intent.component!!.className)
        assertEquals(RequestCode.FIND_PWD, req.requestCode)
        val f = launch(ForgetPwdActivity::class.java)
        f.click(R.id.forget_pwd_btn_get_captcha)
        // Asking for a captcha with no phone fails on the phone check; submitting with a phone but
        // no captcha fails on the captcha check.
        assertEquals(s(R.string.pls_input_phone_err), toast())
        f.et(R.id.forget_pwd_et_phone).setText("612345678")
        f.click(R.id.forget_pwd_btn_submit)
        assertEquals(s(R.string.pls_input_captcha_err), toast())
        val out = ByteArrayOutputStream()
        val old = System.out
        // Standard output is captured to read the printed SMS line and restored in finally so a
        // failed wait cannot leave it redirected.
        System.setOut(PrintStream(out, true))
        try {
            f.click(R.id.forget_pwd_btn_get_captcha)
            waitUntil { toast() == s(R.string.msg_send_ok) }
        } finally { System.setOut(old) }
        assertTrue(out.toString().contains("SMS to +34612345678"))
        val btn = f.findViewById<TextView>(R.id.forget_pwd_btn_get_captcha)
        // The button shows a seconds countdown such as "58s" and stays disabled; idling the looper
        // 61 seconds ends it and restores the captcha label.
        assertTrue(btn.text.toString().removeSuffix("s").toInt() in 55..60 && !btn.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(btn.isEnabled && btn.text == s(R.string.captcha))
        f.et(R.id.forget_pwd_et_captcha).setText(server.authCode("612345678"))
        f.click(R.id.forget_pwd_btn_submit)
        waitUntil { toast() == s(R.string.find_pwd_success) }
        // The screen is checked as finishing only after the looper runs 2 more seconds past the
        // success toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(f.isFinishing)
        shadowOf(l).receiveResult(req.intent, shadowOf(f).resultCode, shadowOf(f).resultIntent)
        assertEquals("612345678", l.et(R.id.login_et_email).text.toString())
        l.click(R.id.login_btn_login)
        waitUntil { l.isFinishing && F.isLogin() }
    }

    // job 3
    @Test
    fun registersAndLogsIn() {
        launch(LoginActivity::class.java).click(R.id.login_btn_register)
        started(RegisterActivity::class.java)
        val r = launch(RegisterActivity::class.java)
        r.click(R.id.register_btn_register)
        assertEquals(s(R.string.pls_input_email_or_phone), toast())
        r.et(R.id.register_et_account).setText(mail)
        r.click(R.id.register_btn_register)
        assertEquals(s(R.string.pls_input_pwd), toast())
        r.et(R.id.register_et_pwd).setText("pw1")
        r.click(R.id.register_btn_register)
        // An existing account is refused with the server's message and the screen stays open.
        waitUntil { toast() == "this account is already registered" }
        r.et(R.id.register_et_account).setText("new@shop.test")
        r.click(R.id.register_btn_register)
        waitUntil { r.isFinishing }
        assertEquals("new", F.mUser.nickName)
        // The new account is the second server user, and the token now sent belongs to it.
        assertEquals(server.users[1].id, server.tokens[F.getHeaders()["X-LXAPI-Authorization"]])
        F.logout(app)
        assertTrue(login("new@shop.test", "pw1").isFinishing && F.isLogin())
    }

    // job 4
    @Test
    fun modifiesPassword() {
        loginDemo()
        val m = launch(ModifyPwdActivity::class.java)
        fun submit(o: String, n: String, c: String) {
            m.et(R.id.modify_pwd_et_original_pwd).setText(o)
            m.et(R.id.modify_pwd_et_new_pwd).setText(n)
            m.et(R.id.modify_pwd_et_confirm_pwd).setText(c)
            m.click(R.id.modify_pwd_btn_submit)
        }
        submit("123456", "abc", "abd")
        // Mismatched new passwords give their toast right after the click, while the wrong
        // original password below needs a wait for the reply.
        assertEquals(s(R.string.new_pwd_not_same), toast())
        submit("bad", "abc", "abc")
        waitUntil { toast() == "original password is wrong" }
        submit("123456", "abc", "abc")
        waitUntil { m.isFinishing }
        F.logout(app)
        assertFalse(login(mail, "123456").isFinishing || F.isLogin())
        assertTrue(login(mail, "abc").isFinishing && F.isLogin())
    }

    // job 5
    @Test
    fun mineShowsUserBadgeAndEntries() {
        loginDemo()
        val a = mine()
        waitUntil { a.findViewById<View>(R.id.mine_tv_to_delivery_cnt).isShown }
        // The to-delivery badge shows the count of server orders whose status is 10.
        assertEquals("${server.orders.count { it.status == 10 }}", a.tv(R.id.mine_tv_to_delivery_cnt))
        assertEquals("Demo", a.tv(R.id.mine_tv_nickname))
        assertEquals(s(R.string.logout), a.tv(R.id.mine_btn_logout))
        val entries = mapOf(R.id.mine_ll_address to AddressActivity::class.java, R.id.mine_ll_modify_pwd to ModifyPwdActivity::class.java,
            R.id.mine_ll_order_all to OrderActivity::class.java, R.id.mine_ll_order_to_delivery to OrderActivity::class.java)
        // Logged in, each entry opens its own screen; both order entries open OrderActivity.
        for ((id, cls) in entries) { a.click(id); started(cls) }
        a.click(R.id.mine_ll_order_all)
        assertTrue(started(OrderActivity::class.java).getBooleanExtra(Key.IS_ORDER_ALL, false))
        a.click(R.id.mine_btn_logout)
        dialogClick(R.id.new_alerts_btn_right)
        assertFalse(F.isLogin())
        assertEquals("Welcome!", a.tv(R.id.mine_tv_nickname))
        assertEquals(s(R.string.login_now), a.tv(R.id.mine_btn_logout))
        // Logged out, every entry and the login button lead to LoginActivity, while system
        // settings still opens directly.
        for (id in entries.keys + R.id.mine_btn_logout) { a.click(id); started(LoginActivity::class.java) }
        a.click(R.id.mine_ll_system_setting)
        started(SettingActivity::class.java)
        assertFalse(a.findViewById<View>(R.id.mine_tv_to_delivery_cnt).isShown)
        login(mail, "123456")
        waitUntil { a.findViewById<View>(R.id.mine_tv_to_delivery_cnt).isShown }
    }

    // job 6
    @Test
    fun settingsLanguageAboutAndLogout() {
        // The device locale is zh-CN, so the follow-system choice at index 0 resolves to Chinese.
        RuntimeEnvironment.setQualifiers("zh-rCN")
        loginDemo()
        val st = launch(SettingActivity::class.java)
        st.click(R.id.setting_tv_about_us)
        started(AboutUsActivity::class.java)
        for ((i, code) in listOf(1 to "en", 2 to "zh", 3 to "es", 0 to "zh")) {
            st.findViewById<RadioGroup>(R.id.setting_rg_language).getChildAt(i).performClick()
            // Clicking radio child i stores i as a string under Key.LANGUAGE; a newly launched
            // screen then uses that language and checks the same child.
            assertEquals("$i", F.getString(Key.LANGUAGE, ""))
            val next = launch(SettingActivity::class.java)
            assertEquals(code, next.getString(R.string.language))
            assertTrue((next.findViewById<RadioGroup>(R.id.setting_rg_language).getChildAt(i) as RadioButton).isChecked)
        }
        st.click(R.id.setting_btn_logout)
        dialogClick(R.id.new_alerts_btn_right)
        assertTrue(st.isFinishing && !F.isLogin())
        assertFalse(launch(SettingActivity::class.java).findViewById<View>(R.id.setting_btn_logout).isShown)
    }

    // job 7
    @Test
    fun aboutUsAndDemoOpenAndClose() {
        for ((cls, ab) in listOf(AboutUsActivity::class.java to R.id.about_us_ll_ab, DemoActivity::class.java to R.id.demo_ll_ab)) {
            val a = launch(cls)
            val bar = a.findViewById<View>(ab)
            // The bar is made tall enough for the status bar plus the y100 dimension and padded
            // down by the status bar height.
            assertEquals(a.statusBarHeight + a.resources.getDimensionPixelSize(R.dimen.y100), bar.layoutParams.height)
            assertEquals(a.statusBarHeight, bar.paddingTop)
            a.click(R.id.btn_back)
            assertTrue(a.isFinishing)
        }
    }

    // job 8
    @Test
    fun loginInvalidHintLogsOut() {
        loginDemo()
        // Clearing server.tokens makes the token the app still holds unknown to the server.
        server.tokens.clear()
        val a = mine()
        fun confirmHint() {
            // Only a showing dialog counts, so an earlier dismissed one cannot end the wait.
            waitUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.new_hint_tv_title)?.text == s(R.string.login_invalid) }
            dialogClick(R.id.new_hint_btn_confirm)
            assertFalse(F.isLogin())
        }
        confirmHint()
        assertEquals("Welcome!", a.tv(R.id.mine_tv_nickname))
        loginDemo()
        server.tokens.clear()
        val m = launch(ModifyPwdActivity::class.java)
        // The password change submit leads to the same hint and logout.
        for (id in listOf(R.id.modify_pwd_et_original_pwd, R.id.modify_pwd_et_new_pwd, R.id.modify_pwd_et_confirm_pwd)) m.et(id).setText("1")
        m.click(R.id.modify_pwd_btn_submit)
        confirmHint()
    }
}
