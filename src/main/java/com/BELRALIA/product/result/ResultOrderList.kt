/*
 * Order list response: orders fills order, and paged fills paged.
 */
package com.BELRALIA.product.result

import com.BELRALIA.product.model.Order
import com.BELRALIA.product.model.Paged
import com.google.gson.annotations.SerializedName

class ResultOrderList : Result() {

    @SerializedName("orders")
    var order = ArrayList<Order>()

    /**
     * Null unless the response carries paged.
     */
    @SerializedName("paged")
    var paged: Paged? = null
}
