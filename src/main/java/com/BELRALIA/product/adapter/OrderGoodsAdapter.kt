/*
 * Binds the goods of one order to rows showing photo, name, quantity and price, each with an
 * evaluate button. The button shows only when the adapter was built as evaluable and the order
 * status it holds is 80. setOrderStatus changes that status and rebinds every row, so the buttons
 * appear or vanish together. A tap on evaluate reports the row's adapter position to the
 * OnOrderGoodsAction listener.
 */
package com.BELRALIA.product.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.BELRALIA.common.util.Arith
import com.BELRALIA.common.util.ImageLoaderUtil
import com.BELRALIA.product.R
import com.BELRALIA.product.model.OrderGoods

/**
 * The goods of an order; when evaluable, goods of a completed order (status 80) can be evaluated.
 */
class OrderGoodsAdapter(
    private val mContext: Context,
    private var mOrderStatus: Int,
    private val mList: ArrayList<OrderGoods>,
    private val mEvaluable: Boolean
) : RecyclerView.Adapter<OrderGoodsAdapter.ViewHolder>() {
    private var mListener: OnOrderGoodsAction? = null

    fun setOnOrderGoodsAction(listener: OnOrderGoodsAction) {
        mListener = listener
    }

    /**
     * notifyDataSetChanged is needed because the status is not stored per row. Without it, visible
     * rows keep the old button state.
     */
    fun setOrderStatus(status: Int) {
        mOrderStatus = status
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_goods, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val goods = mList[position]
        ImageLoaderUtil.display(goods.imageUrl, holder.imgPhoto)
        holder.tvName.text = goods.name
        // total_amount is shown after an x, so 3 reads "x3".
        holder.tvQuantity.text = "x${goods.total_amount}"
        holder.tvPrice.text = Arith.convert2Price(goods.product_price)
        // mEvaluable is fixed at construction, so an adapter built as not evaluable never shows
        // the button, whatever the status.
        holder.btnEvaluate.visibility = if (mEvaluable && mOrderStatus == 80) View.VISIBLE else View.GONE
        holder.btnEvaluate.setOnClickListener { mListener?.onOrderGoodsEvaluate(holder.adapterPosition) }
    }

    override fun getItemCount() = mList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgPhoto: ImageView = view.findViewById(R.id.item_order_goods_img_photo)
        val tvName: TextView = view.findViewById(R.id.item_order_goods_tv_name)
        val tvQuantity: TextView = view.findViewById(R.id.item_order_goods_tv_quantity)
        val tvPrice: TextView = view.findViewById(R.id.item_order_goods_tv_price)
        val btnEvaluate: View = view.findViewById(R.id.item_order_goods_btn_evaluate)
    }

    interface OnOrderGoodsAction {
        fun onOrderGoodsEvaluate(position: Int)
    }
}
