/*
 * Lets the user pick a region from a list fetched from the server and hands the chosen name back
 * to the caller. init builds an empty list adapter and then requests REGIONS_LX; a successful
 * reply replaces the adapter's contents with the region names. Tapping a row returns that name as
 * the Key.country extra with RESULT_OK. Leaving by the back button sets no result, so the caller
 * gets the platform's default canceled result.
 */
package com.BELRALIA.product.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.result.ResultRegions

/**
 * 选择地区
 */
class SelectRegionActivity : DataLoadActivity(), View.OnClickListener, AdapterView.OnItemClickListener {
    private lateinit var mLlAb: LinearLayout
    private lateinit var mLvRegion: ListView
    private lateinit var mAdapter: ArrayAdapter<String>

    override fun getLayoutResID(): Int {
        return R.layout.activity_select_region
    }

    override fun init() {
        initView()
        setListener()
        loadData(API.REGIONS_LX, true)
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        mLlAb = findViewById(R.id.select_region_ll_ab)
        mLlAb.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100)
        )
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mLvRegion = findViewById(R.id.select_region_lv_region)
        // Starts empty, so the list stays blank until the region reply arrives, and stays blank if
        // the request fails.
        mAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        mLvRegion.adapter = mAdapter
    }

    private fun setListener() {
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        mLvRegion.onItemClickListener = this
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes the adapter, which holds only names, so the caller gets the region's
        // name and nothing else about it.
        setResult(Activity.RESULT_OK, Intent().putExtra(Key.country, mAdapter.getItem(position)))
        finish()
    }

    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.REGIONS_LX -> {
                val result = fromJson(response, ResultRegions::class.java)
                if (result.isSuccess) {
                    // Clearing first means a second successful load replaces the names instead of
                    // adding duplicates.
                    mAdapter.clear()
                    mAdapter.addAll(result.regions.map { it.name })
                } else {
                    showToast(result.msg)
                }
            }
            else -> {}
        }
    }
}
