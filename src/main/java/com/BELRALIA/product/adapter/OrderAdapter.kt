/*
 * Binds orders to list rows and sends row taps to an OnOrderActionListener. Each row shows the
 * order number, a status text chosen from oStatus, the total formatted by Arith.convert2Price, and
 * created_at. The cancel and pay buttons sit in an action row that shows only for oStatus 10. The
 * listener receives the row's adapter position for detail, cancel and pay.
 */
package com.BELRALIA.product.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.BELRALIA.common.util.Arith
import com.BELRALIA.product.R
import com.BELRALIA.product.model.Order

/**
 * Orders: number, status, total and date; an order still to deliver can be cancelled or paid.
 */
class OrderAdapter(private val mContext: Context, private val mList: ArrayList<Order>) :
    RecyclerView.Adapter<OrderAdapter.ViewHolder>() {
    private var mListener: OnOrderActionListener? = null

    fun setOnOrderActionListener(listener: OnOrderActionListener) {
        mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val order = mList[position]
        holder.tvNo.text = order.orderNo
        // Unknown codes fall back to the status-10 text. An oStatus of 40 reads the same as 10,
        // yet its action row stays hidden because the visibility check wants exactly 10.
        holder.tvStatus.setText(when (order.oStatus) {
            20 -> R.string.order_status_txt_20
            30 -> R.string.order_status_txt_30
            80 -> R.string.order_status_txt_80
            90 -> R.string.order_status_txt_90
            else -> R.string.order_status_txt_10
        })
        holder.tvTotal.text = Arith.convert2Price(order.total)
        holder.tvCreateTime.text = order.created_at
        holder.llAction.visibility = if (order.oStatus == 10) View.VISIBLE else View.GONE
        // Positions are read at tap time. The listener is null until set, and taps are ignored
        // until then.
        holder.itemView.setOnClickListener { mListener?.onOrderDetail(holder.adapterPosition) }
        holder.btnCancel.setOnClickListener { mListener?.onOrderCancel(holder.adapterPosition) }
        holder.btnPay.setOnClickListener { mListener?.onOrderPay(holder.adapterPosition) }
    }

    override fun getItemCount() = mList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvNo: TextView = view.findViewById(R.id.item_order_tv_no)
        val tvStatus: TextView = view.findViewById(R.id.item_order_tv_status)
        val tvTotal: TextView = view.findViewById(R.id.item_order_tv_total)
        val tvCreateTime: TextView = view.findViewById(R.id.item_order_tv_create_time)
        val llAction: View = view.findViewById(R.id.item_order_ll_action)
        val btnCancel: View = view.findViewById(R.id.item_order_btn_cancel)
        val btnPay: View = view.findViewById(R.id.item_order_btn_pay)
    }

    /**
     * Each callback gets the tapped row's adapter position.
     */
    interface OnOrderActionListener {
        fun onOrderDetail(position: Int)

        fun onOrderCancel(position: Int)

        fun onOrderPay(position: Int)
    }
}
