/*
 * Reuses GoodsListActivity's goods grid under its own layout and adds a keyword box whose search
 * button reloads PRODUCT_LIST_LX.
 */
package com.BELRALIA.product.activity

import android.view.View
import android.widget.EditText

import com.BELRALIA.product.R
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.model.MParam

/**
 * Finds goods whose name holds the keyword; the grid and its actions are GoodsListActivity's.
 */
class SearchActivity : GoodsListActivity() {
    private lateinit var mEtKeyword: EditText

    override fun getLayoutResID() = R.layout.activity_search

    /**
     * initView and setListener come from the parent; the keyword box and search button are wired
     * after them.
     */
    override fun init() {
        initView()
        setListener()
        mEtKeyword = findViewById(R.id.search_et_keyword)
        findViewById<View>(R.id.search_btn_search).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.search_btn_search -> loadData(API.PRODUCT_LIST_LX, true)
            else -> super.onClick(v)
        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            // A blank keyword is sent as an empty string. For this api the parent's initParams is
            // not called.
            API.PRODUCT_LIST_LX -> param.addParam("keyword", mEtKeyword.text.toString().trim())
            else -> super.initParams(param)
        }
    }
}
