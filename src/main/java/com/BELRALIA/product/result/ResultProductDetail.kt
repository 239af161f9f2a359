/*
 * Product detail answer; product stays null when the answer lacks it.
 */
package com.BELRALIA.product.result

import com.BELRALIA.product.model.Goods

/**商品详情*/
class ResultProductDetail : Result() {
    var product: Goods? = null
}
