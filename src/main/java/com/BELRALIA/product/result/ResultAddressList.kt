/*
 * Address list answer; consignees starts empty, so an absent key leaves an empty list.
 */
package com.BELRALIA.product.result

import com.BELRALIA.product.model.Consignee
import com.google.gson.annotations.SerializedName

class ResultAddressList : Result() {
    @SerializedName("consignees")
    var consignees = ArrayList<Consignee>()
}
