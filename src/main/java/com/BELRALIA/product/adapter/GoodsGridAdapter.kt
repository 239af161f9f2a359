/*
 * Binds goods to grid cells and forwards taps to an OnGoodsActionListener as row positions. Each
 * cell shows the default photo through ImageLoaderUtil, along with the name and price text. A tap
 * on the cell asks for details, and a tap on its cart button asks to add the goods to the cart.
 */
package com.BELRALIA.product.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.BELRALIA.common.util.ImageLoaderUtil
import com.BELRALIA.product.R
import com.BELRALIA.product.model.Goods

/**
 * Goods in a grid: photo, name and price; a tap opens the goods, the cart button adds it.
 */
class GoodsGridAdapter(private val mContext: Context, private val mList: ArrayList<Goods>) :
    RecyclerView.Adapter<GoodsGridAdapter.ViewHolder>() {
    /**
     * Null until set, and taps before then are ignored.
     */
    private var mListener: OnGoodsActionListener? = null

    fun setOnGoodsActionListener(listener: OnGoodsActionListener) {
        mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_goods_grid, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val goods = mList[position]
        ImageLoaderUtil.display(goods.default_photo.imageUrl, holder.imgPhoto)
        holder.tvName.text = goods.goodsName
        holder.tvPrice.text = goods.goodsPrice
        // adapterPosition is read when the tap happens, not at bind time. After insertions or
        // removals it still names the row's current place in mList.
        holder.itemView.setOnClickListener { mListener?.onGoodsDetail(holder.adapterPosition) }
        holder.btnAddCart.setOnClickListener { mListener?.onGoodsAddCart(holder.adapterPosition) }
    }

    override fun getItemCount() = mList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgPhoto: ImageView = view.findViewById(R.id.item_goods_img_photo)
        val tvName: TextView = view.findViewById(R.id.item_goods_tv_name)
        val tvPrice: TextView = view.findViewById(R.id.item_goods_tv_price)
        val btnAddCart: View = view.findViewById(R.id.item_goods_btn_add_cart)
    }
}
