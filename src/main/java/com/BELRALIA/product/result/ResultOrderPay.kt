/*
 * Payment response holding string payloads per payment channel; signversion fills signVersion, the
 * others keep their own names.
 */
package com.BELRALIA.product.result

import com.google.gson.annotations.SerializedName

class ResultOrderPay : Result() {

    @SerializedName("signversion")
    var signVersion = ""

    /**
     * 微信支付数据
     */
    var param = ""

    /**
     * 支付宝支付数据
     */
    var signature = ""

    /**
     * 支付宝2.0 支付数据
     */
    var sign2 = ""
}
