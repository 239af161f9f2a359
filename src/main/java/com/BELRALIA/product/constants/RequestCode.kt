/*
 * Distinct int constants, 1 and 2; a new one needs an unused value.
 */
package com.BELRALIA.product.constants

object RequestCode {
    const val SELECT_REGION = 1
    const val FIND_PWD = 2
}
