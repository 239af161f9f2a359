/*
 * The three ways API entries are sent; loadData checks for POST.
 */
package com.BELRALIA.product.constants

enum class HttpMethod {
    GET, POST, POST_JSON
}
