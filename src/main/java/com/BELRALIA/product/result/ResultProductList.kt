/*
 * Product list response: total, products of Goods, and category read into categoryName.
 */
package com.BELRALIA.product.result

import com.BELRALIA.product.model.Goods
import com.google.gson.annotations.SerializedName

/**商品列表*/
class ResultProductList : Result() {
    var total = 0

    @SerializedName("category")
    var categoryName = ""
    var products = ArrayList<Goods>()
}
