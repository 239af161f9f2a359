package com.BELRALIA.product

/**
 * Holds the current session token.
 */
class CyPara {
    var token = ""

    companion object {
        @JvmField
        val mCyPara = CyPara()
    }
}
