/*
 * Six empty-by-default strings; not a Result subclass, so no status checks.
 */
package com.BELRALIA.product.result

class ResultPayAuth {
    var APPID: String = ""
    var RSA2_PRIVATE: String = ""
    var RSA_PRIVATE: String = ""
    var PID: String = ""
    var TARGET_ID: String = ""
    var sResult: String = ""
}
