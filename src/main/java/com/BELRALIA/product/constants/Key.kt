/*
 * Gives the writer and the reader of a setting or extra one shared string. Renaming a value
 * strands whatever was saved under the old string. For example, CartFragment puts goods under
 * SETTLE_GOODS and CategoryFragment puts the category under CATEGORY_ID.
 */
package com.BELRALIA.product.constants

/**
 * Keys of saved settings and of the extras that screens pass each other.
 */
object Key {
    const val REMEMBER_LOGIN = "remember_login"
    const val LAST_LOGIN_ACCOUNT = "last_login_account"
    const val LAST_LOGIN_PWD = "last_login_pwd"
    const val USER = "user"
    const val HEADERS = "headers"
    const val CART_LIST = "cart_list"
    const val LANGUAGE = "language"

    const val FIND_PWD_PHONE = "find_pwd_phone"
    const val FIND_PWD_PWD = "find_pwd_pwd"
    const val SETTLE_GOODS = "settle_goods"
    const val FROM_GOODS_DETAIL = "from_goods_detail"
    const val PRODUCT_ID = "product_id"
    const val CATEGORY_ID = "category_id"
    const val ORDER_ID = "order_id"
    const val ORDER_GOODS = "order_goods"
    const val ORDER_STATUS = "order_status"
    const val IS_ORDER_ALL = "is_order_all"
    const val ADDRESS = "address"
    const val country = "country"
}
