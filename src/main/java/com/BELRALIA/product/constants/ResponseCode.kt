package com.BELRALIA.product.constants

/**
 * error_code values of the server's answers.
 */
enum class ResponseCode(val code: Int) {
    SUCCESS(0),
    LOGIN_INVALID(99)
}
