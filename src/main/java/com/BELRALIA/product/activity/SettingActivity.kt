/*
 * Settings screen for the app language, the About Us page and logging out. The language choice is
 * saved as text under Key.LANGUAGE and holds the index of the checked radio button. The logout
 * button shows only while logged in, and logging out asks for confirmation first.
 */
package com.BELRALIA.product.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.BELRALIA.common.dialog.OnNewClickListener
import com.BELRALIA.common.util.NumberParser
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.util.LanguageType

class SettingActivity : DataLoadActivity(), View.OnClickListener {
    private lateinit var mLlAb: LinearLayout
    private lateinit var mRgLanguage: RadioGroup

    override fun getLayoutResID() = R.layout.activity_setting

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.setting_ll_ab)
        mLlAb.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        // The radio buttons stand in LanguageType order, so a button's position is its language.
        mRgLanguage = findViewById(R.id.setting_rg_language)
        // The stored text is the index that the listener below writes, so reading it back checks
        // the same child. LanguageType.LANGUAGE_FOLLOW_SYSTEM is passed to NumberParser for when
        // no valid number is stored.
        val language = NumberParser.parseInt(getString(Key.LANGUAGE, ""), LanguageType.LANGUAGE_FOLLOW_SYSTEM)
        (mRgLanguage.getChildAt(language) as RadioButton).isChecked = true
        findViewById<View>(R.id.setting_btn_logout).visibility = if (F.isLogin()) View.VISIBLE else View.GONE
    }

    private fun setListener() {
        for (id in intArrayOf(R.id.btn_back, R.id.setting_tv_about_us, R.id.setting_btn_logout)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        // Registered after initView has checked the saved button, so that first check does not
        // write the setting back.
        mRgLanguage.setOnCheckedChangeListener { group, checkedId ->
            putString(Key.LANGUAGE, group.indexOfChild(group.findViewById(checkedId)).toString())
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.setting_tv_about_us -> switchActivity(AboutUsActivity::class.java, null)
            R.id.setting_btn_logout -> showNewAlertsDialog(R.string.confirm_logout, R.string.dialog_no, R.string.dialog_yes,
                    object : OnNewClickListener {
                        // Choosing no just closes the dialog and changes nothing.
                        override fun onLeftClick() {
                        }

                        override fun onRightClick() {
                            logout()
                            finish()
                        }
                    })
        }
    }
}
