/*
 * Settlement response carrying the JSON key orderno as the string orderNo.
 */
package com.BELRALIA.product.result

import com.google.gson.annotations.SerializedName

class ResultSettle : Result() {
    @SerializedName("orderno")
    var orderNo = ""
}
