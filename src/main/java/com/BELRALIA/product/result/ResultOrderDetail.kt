/*
 * Order detail response whose order field is read from the JSON key order.
 */
package com.BELRALIA.product.result

import com.BELRALIA.product.model.OrderAddress
import com.BELRALIA.product.model.OrderDetail
import com.BELRALIA.product.model.OrderGoods
import com.BELRALIA.product.model.Photo
import com.BELRALIA.product.model.Shipping
import com.BELRALIA.product.model.orderProduct
import com.google.gson.annotations.SerializedName

class ResultOrderDetail : Result() {

    /**
     * Starts as an OrderDetail of empty strings and zeros, holding one OrderGoods whose
     * orderProduct has one Photo.
     */
    @SerializedName("order")
    var order: OrderDetail = OrderDetail("", "", 0.0, "", 0.0, ""
        , 0, arrayListOf(OrderGoods(0, "", "", false, 0, 0.0, 0.0, 0f, "",
            orderProduct(0, "", "", arrayListOf(Photo("", "")))))
        , OrderAddress("", "", "", "", "", ""), Shipping(0, "", "", "", 0.0, ""))
}
