/*
 * Supplies one bare View per Dummy entry, and binding does nothing, so the rows carry no data from
 * the list.
 */
package com.BELRALIA.product.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.BELRALIA.product.model.Dummy

/**
 * The home list's own rows; the list shows everything in its header.
 */
class DummyAdapter(private val mContext: Context, private val mList: ArrayList<Dummy>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(View(mContext)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    /**
     * Only the list's size matters; its entries are never read.
     */
    override fun getItemCount() = mList.size
}
