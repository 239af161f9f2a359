/*
 * Robolectric tests for the address screens: the list, adding, editing, switching the default
 * address and picking a region. Every test goes through openList, which calls loginDemo and waits
 * until the list shows as many rows as server.users[0].addresses, read fresh each time through the
 * addrs getter. openEdit clicks a row, checks that EditAddressActivity was started and relaunches
 * it with that intent's extras.
 */
package com.BELRALIA.product

import android.app.Activity
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.BELRALIA.common.view.switchbutton.SwitchButton
import com.BELRALIA.product.activity.*
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.model.Consignee
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.ShopData

class AddressTest : ShopTest() {
    private val addrs get() = server.users[0].addresses
    private fun Activity.et(id: Int) = findViewById<EditText>(id)
    /**
     * Unlike the account tests this click does not idle the looper, so checks after async work use
     * waitUntil.
     */
    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()
    private fun list(a: Activity, id: Int) = a.findViewById<ListView>(id)
    private fun openList(): AddressActivity {
        loginDemo()
        val a = launch(AddressActivity::class.java)
        waitUntil { list(a, R.id.address_lv_address).count == addrs.size }
        return a
    }
    private fun openEdit(pos: Int): EditAddressActivity {
        val lv = list(openList(), R.id.address_lv_address)
        lv.performItemClick(null, pos, 0)
        val i = nextStarted()!!
        assertEquals(EditAddressActivity::class.java.name, i.component!!.className)
        return launch(EditAddressActivity::class.java, i.extras)
    }

    // job 1
    @Test
    fun listsAddressesAndOpensAddAndEdit() {
        val a = openList()
        // A row reads name, two spaces, phone, a line break, then the street.
        assertEquals("Demo  612345678\nCalle de Colón 12", list(a, R.id.address_lv_address).getItemAtPosition(0))
        a.click(R.id.address_btn_add)
        assertEquals(AddAddressActivity::class.java.name, nextStarted()!!.component!!.className)
        val e = openEdit(0)
        assertEquals("Calle de Colón 12", e.et(R.id.edit_address_et_street).text.toString())
        // The edit screen receives the address as a Consignee whose addressId is the server id.
        assertEquals(1L, (e.intent.getSerializableExtra(Key.ADDRESS) as Consignee).addressId)
        e.click(R.id.edit_address_btn_confirm)
        waitUntil { e.isFinishing }
    }

    // job 2
    @Test
    fun addsAddressAndListReloads() {
        val l = openList()
        val a = launch(AddAddressActivity::class.java)
        val phone = a.et(R.id.add_address_et_phone)
        phone.requestFocus()
        a.et(R.id.add_address_et_street).requestFocus()
        // Leaving the empty phone field already shows the contact error, before any confirm.
        assertEquals(a.getString(R.string.consignee_contact_err), toast())
        a.click(R.id.add_address_btn_confirm)
        assertEquals(a.getString(R.string.pls_input_receiver), toast())
        a.et(R.id.add_address_et_receiver).setText("Ana")
        a.click(R.id.add_address_btn_confirm)
        // Confirm checks receiver, then contact, then street, then tax number, one error per
        // click.
        assertEquals(a.getString(R.string.consignee_contact_err), toast())
        phone.setText("600111222")
        a.click(R.id.add_address_btn_confirm)
        assertEquals(a.getString(R.string.pls_input_address), toast())
        a.et(R.id.add_address_et_street).setText("Gran Via 1")
        a.et(R.id.add_address_et_taxno).setText("12345")
        a.click(R.id.add_address_btn_confirm)
        // A 5-digit tax number is refused, while an empty one is accepted further down.
        assertEquals(a.getString(R.string.pls_input_taxno_err), toast())
        a.et(R.id.add_address_et_taxno).setText("")
        // A new address starts with the default switch on, and after saving it is the only
        // default.
        assertTrue(a.findViewById<SwitchButton>(R.id.add_address_sb_default).isChecked)
        a.click(R.id.add_address_btn_confirm)
        // Waiting on the list screen opened earlier shows that it reloads to two rows once the add
        // screen finishes.
        waitUntil { a.isFinishing && list(l, R.id.address_lv_address).count == 2 }
        assertEquals(listOf("Gran Via 1"), addrs.filter { it.isDefault }.map { it.address })
    }

    // job 3
    @Test
    fun editsAddressAndSetsDefault() {
        // A second server address is added before the list loads so it appears at position 1.
        addrs.add(ShopData.Address().apply { id = 2; name = "Bo"; mobile = "600000002"; address = "Sol 3" })
        var e = openEdit(1)
        assertEquals("Bo", e.et(R.id.edit_address_et_receiver).text.toString())
        e.et(R.id.edit_address_et_taxno).setText("1234567")
        e.click(R.id.edit_address_btn_confirm)
        // 7 digits are refused and 8 accepted; the saved value lands in zipCode.
        assertEquals(e.getString(R.string.pls_input_taxno_err), toast())
        e.et(R.id.edit_address_et_taxno).setText("12345678")
        e.et(R.id.edit_address_et_street).setText("")
        e.click(R.id.edit_address_btn_confirm)
        assertEquals(e.getString(R.string.pls_input_address), toast())
        e.et(R.id.edit_address_et_street).setText("Sol 4")
        e.click(R.id.edit_address_btn_confirm)
        waitUntil { e.isFinishing }
        assertEquals("Sol 4", addrs[1].address)
        assertEquals("12345678", addrs[1].zipCode)
        // Saving with the switch left off keeps the first address as the default.
        assertTrue(addrs[0].isDefault && !addrs[1].isDefault)
        e = launch(EditAddressActivity::class.java, e.intent.extras)
        // Turning on the default switch alone saves and closes the screen, moving the default to
        // this address.
        e.findViewById<SwitchButton>(R.id.edit_address_sb_default).isChecked = true
        waitUntil { e.isFinishing }
        assertTrue(addrs[1].isDefault && !addrs[0].isDefault)
    }

    // job 4
    @Test
    fun selectsRegionForEdit() {
        val e = openEdit(0)
        e.click(R.id.edit_address_tv_region)
        val req = shadowOf(e).nextStartedActivityForResult
        assertEquals(SelectRegionActivity::class.java.name, req.intent.component!!.className)
        val s = launch(SelectRegionActivity::class.java)
        val lv = list(s, R.id.select_region_lv_region)
        waitUntil { lv.count == server.regions.size }
        // Clicking a region ends the picker with RESULT_OK; feeding that result back shows the
        // region name on the edit screen.
        lv.performItemClick(null, 1, 1)
        assertTrue(s.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(s).resultCode)
        shadowOf(e).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(s).resultIntent)
        assertEquals("Barcelona", e.findViewById<TextView>(R.id.edit_address_tv_region).text.toString())
    }
}
