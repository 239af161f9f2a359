package com.BELRALIA.product.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An address of the user.
 */
data class Consignee(
    @SerializedName("id")
    var addressId: Long?,

    @SerializedName("name")
    var receiver: String,

    @SerializedName("mobile")
    var phone: String,

    var province: String,

    @SerializedName("region")
    var city: String,

    @SerializedName("zip_code")
    var zipcode: String,

    @SerializedName("address")
    var street: String,

    var tel: String,

    @SerializedName("is_default")
    var isDefault: Boolean?
) : Serializable
