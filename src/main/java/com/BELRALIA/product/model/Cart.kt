/*
 * Cart line model, read from server answers with goods_id and goods_number mapped by
 * SerializedName, and passed between screens as a Parcelable.
 */
package com.BELRALIA.product.model

import android.os.Parcel
import android.os.Parcelable
import com.BELRALIA.product.F
import com.google.gson.annotations.SerializedName

/**
 * A cart line. Lines are equal when they hold the same goods.
 */
class Cart(
    @SerializedName("goods_id")
    var itemId: Long,

    var name: String,

    var price: String,

    @SerializedName("goods_number")
    var itemNumber: Int,

    var product: Cart_Product
) : Parcelable {

    /**
     * Only itemId counts, so lines with the same goods but different counts or prices are equal;
     * hashCode uses the same field.
     */
    override fun equals(other: Any?) = other is Cart && other.itemId == itemId

    override fun hashCode() = itemId.hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The whole line travels as the one string that F.toJson gives, so createFromParcel must
        // read it back with F.fromJson.
        dest.writeString(F.toJson(this))
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Cart> {
        override fun createFromParcel(source: Parcel): Cart = F.fromJson(source.readString(), Cart::class.java)

        override fun newArray(size: Int): Array<Cart?> = arrayOfNulls(size)
    }
}

data class Cart_Product(
    var sn: String,
    var desc: String,
    var stock: Int,
    var market_price: Double,
    var unit: String,
    var default_photo: Default_Photo
)
