package com.BELRALIA.product.util

import java.security.MessageDigest

/**
 * Signs request values: the lower-case hex MD5 of the values joined together. The server checks
 * it, and keeps passwords as it.
 */
object SignatureUtil {
    @JvmStatic
    fun getSignature(vararg values: String): String =
        MessageDigest.getInstance("MD5").digest(values.joinToString("").toByteArray())
            .joinToString("") { "%02x".format(it) }
}
