/*
 * Loads the categories once with CATEGORY_LX, without a loading dialog, and lists their names. A
 * tap passes the tapped category's catId to GoodsListActivity under CATEGORY_ID. mCateList and the
 * adapter's rows are filled together in disposeResult, in the same order, so a list position
 * indexes mCateList directly.
 */
package com.BELRALIA.product.fragment

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView

import com.BELRALIA.product.R
import com.BELRALIA.product.activity.GoodsListActivity
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.model.Categorys
import com.BELRALIA.product.model.GoodsCate
import com.BELRALIA.product.model.MParam

/**
 * The category tab: the categories by name; a tap opens that category's goods.
 */
class CategoryFragment : DataLoadFragment(), AdapterView.OnItemClickListener {
    private lateinit var mLlAb: LinearLayout
    private lateinit var mLvCategory: ListView
    private lateinit var mAdapter: ArrayAdapter<String>
    private val mCateList = ArrayList<GoodsCate>()

    override fun getLayoutResID(): Int {
        return R.layout.fragment_category
    }

    override fun init() {
        initView()
        setListener()
        loadData(API.CATEGORY_LX, false)
    }

    private fun initView() {
        mLlAb = findViewById(R.id.category_ll_ab) as LinearLayout
        // The height is the status bar height plus the y100 dimension, and the top padding is the
        // status bar height, so the bar's content starts below the status bar.
        mLlAb.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mLvCategory = findViewById(R.id.category_lv_category) as ListView
        mAdapter = ArrayAdapter(mContext, android.R.layout.simple_list_item_1, ArrayList<String>())
        mLvCategory.adapter = mAdapter
    }

    private fun setListener() {
        mLvCategory.onItemClickListener = this
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val extra = Bundle()
        extra.putLong(Key.CATEGORY_ID, mCateList[position].catId)
        switchActivity(GoodsListActivity::class.java, extra)
    }

    override fun initParams(param: MParam) {
        when (param.api!!) {
            API.CATEGORY_LX -> {
                // lang comes from a string resource, so it follows the app's language. page 1 with
                // per_page 1000 asks for up to 1000 categories in a single page.
                param.addParam("lang", getString(R.string.language))
                param.addParam("page", 1)
                param.addParam("show_in_nav", 1)
                param.addParam("per_page", 1000)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.CATEGORY_LX -> {
                val result = fromJson(response, Categorys::class.java)
                mCateList.clear()
                // A null categories makes !! throw; the try in DataLoadFragment's disposeResult
                // catches it and hands it to CrashReport.
                mCateList.addAll(result.categories!!)
                mAdapter.clear()
                // Rows are added in mCateList order, which onItemClick relies on.
                mAdapter.addAll(mCateList.map { it.catName })
            }
            else -> {
            }
        }
    }
}
