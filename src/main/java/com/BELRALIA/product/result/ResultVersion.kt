/*
 * Holds a string m and an AppVersion list d; not a Result subclass.
 */
package com.BELRALIA.product.result

import com.BELRALIA.product.model.AppVersion

class ResultVersion{
    var m=""
    var d=ArrayList<AppVersion>()
}
