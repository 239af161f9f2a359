/*
 * Gson-mapped product in an order; JSON keys id, name, price and photos fill differently named
 * fields.
 */
package com.BELRALIA.product.model

import com.google.gson.annotations.SerializedName

data class orderProduct(
    @SerializedName("id")
    var goods_id: Long,

    @SerializedName("name")
    var goodsName: String,

    @SerializedName("price")
    var goodsPrice: String,

    @SerializedName("photos")
    var photos: ArrayList<Photo>

) {
    /**
     * Returns the first photo's URL, or an empty string when photos is empty.
     */
    fun getImageUrl(): String {
        if (photos.size > 0) {
            return photos[0].getImageUrl()
        }
        return ""
    }
}
