/*
 * Models for order answers: Order is a row of the list, OrderDetail is one order with its goods,
 * consignee address and shipping, and Paged holds the list's page counters. oStatus carries the
 * server's number, for example 10, which OrderStatus names TO_DELIVERY.
 */
package com.BELRALIA.product.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Order(
    @SerializedName("id")
    var orderId: Long,

    @SerializedName("order_no")
    var orderNo: String,

    @SerializedName("status")
    var oStatus: Int,

    var total: Double,

    var created_at: String
)

data class OrderDetail(
    @SerializedName("order_no")
    var orderNo: String,

    var address: String,

    var tax: Double,

    var created_at: String,

    var total: Double,

    var finish_at: String,

    @SerializedName("status")
    var oStatus: Int,

    var goods: ArrayList<OrderGoods>,

    var consignee: OrderAddress,

    var shipping: Shipping
)

data class OrderGoods(
    @SerializedName("id")
    var goodsId: Long,

    var name: String,

    @SerializedName("review")
    var reviewContent: String,

    var is_reviewed: Boolean,

    var total_amount: Int,

    var product_price: Double,

    var total_price: Double,

    @SerializedName("score")
    var reviewScore: Float,

    var attr: String,

    var product: orderProduct
) {
    /**
     * Read from product on each access rather than stored, so it follows any change to product.
     */
    val imageUrl: String get() = product.getImageUrl()
}

data class OrderAddress(
    var name: String,
    var mobile: String,
    var province: String,
    var region: String,
    var address: String,
    var zip_code: String
)

data class Shipping(
    var id: Int,
    var name: String,
    var code: String,
    var desc: String,
    var price: Double,
    var insure: String
)

/**
 * The page that an order list answer holds.
 */
class Paged(var total: Int, var page: Int, var size: Int, var more: Int) : Parcelable {

    /**
     * The four ints are written in the order total, page, size, more; createFromParcel reads them
     * back in the same order, so both sides must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(total)
        dest.writeInt(page)
        dest.writeInt(size)
        dest.writeInt(more)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Paged> {
        /**
         * Kotlin evaluates arguments left to right, so each readInt lands in the parameter it was
         * written from.
         */
        override fun createFromParcel(source: Parcel) =
            Paged(source.readInt(), source.readInt(), source.readInt(), source.readInt())

        override fun newArray(size: Int): Array<Paged?> = arrayOfNulls(size)
    }
}
