package com.BELRALIA.product.constants

/**
 * error_code values of the server's answers.
 */
enum class ResponseCode(val code: Int) {
    SUCCESS(0),
    ERROR_99(99)
}
