/*
 * Base of the API responses: error_code, debug_id and error_desc fill status, debug_id and msg,
 * and subclasses add payload fields.
 */
package com.BELRALIA.product.result

import com.BELRALIA.product.constants.ResponseCode
import com.google.gson.annotations.SerializedName

open class Result {

    @SerializedName("error_code")
    var status=0

    @SerializedName("debug_id")
    var debug_id=""

    @SerializedName("error_desc")
    var msg=""
     /**
      * Both checks compare status, which defaults to 0, with a ResponseCode code.
      */
     val isSuccess :Boolean get() = status == ResponseCode.SUCCESS.code
     val isLoginInvalid: Boolean get() = status == ResponseCode.LOGIN_INVALID.code

}
