/*
 * Region response whose regions list, default empty, holds Regions entries.
 */
package com.BELRALIA.product.result

import com.BELRALIA.product.model.Regions
import com.google.gson.annotations.SerializedName

class ResultRegions:Result() {
    @SerializedName("regions")
    var regions=ArrayList<Regions>()
}
