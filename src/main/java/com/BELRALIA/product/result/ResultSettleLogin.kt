/*
 * Settlement response reading new_orderno into orderNo and new_orderid into the Long orderId,
 * default 0.
 */
package com.BELRALIA.product.result

import com.google.gson.annotations.SerializedName

class ResultSettleLogin:Result() {
    /**
     * 生成的订单no
     */
    @SerializedName("new_orderno")
    var orderNo=""

    /**
     * 生成的订单id
     */
    @SerializedName("new_orderid")
    var orderId=0L
}
