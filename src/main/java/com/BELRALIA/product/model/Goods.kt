/*
 * Data classes for server answers. SerializedName maps each server key onto the Kotlin name, and
 * fields without it use their own name as the key. The wrappers Banners, Categorys and Products
 * hold nullable lists that a reader must handle, as CategoryFragment does with !!.
 */
package com.BELRALIA.product.model

import com.google.gson.annotations.SerializedName

data class Goods(
    @SerializedName("id")
    var goodsId: Long,

    @SerializedName("name")
    var goodsName: String,

    @SerializedName("price")
    var goodsPrice: String,

    @SerializedName("default_photo")
    var default_photo: Default_Photo
)

data class Default_Photo(
    @SerializedName("url")
    var imageUrl: String,

    @SerializedName("thumb")
    var thumbUrl: String
)

data class Photo(
    var url: String,
    var thumb: String
) {
    /**
     * Exposes url under the getImageUrl name.
     */
    fun getImageUrl(): String = url
}

data class Banner(
    @SerializedName("photo")
    var imageUrl: String,

    /** The id of the product that the banner shows. */
    var sort: Long
)

data class Banners(var banners: ArrayList<Banner>?)

data class GoodsCate(
    @SerializedName("id")
    var catId: Long,

    @SerializedName("name")
    var catName: String,

    var desc: String,

    @SerializedName("photo")
    var imageUrl: String
)

/**
 * The server key is categories, which CategoryFragment reads.
 */
data class Categorys(var categories: ArrayList<GoodsCate>?)

data class Products(
    @SerializedName("hot_products")
    var hot_Products: ArrayList<Goods>?,

    @SerializedName("good_products")
    var good_Products: ArrayList<Goods>?,

    @SerializedName("recently_products")
    var recently_Products: ArrayList<Goods>?
)

/** The home list's own rows: none, everything shows in its header. */
class Dummy

class Goods_Groups

data class Regions(var name: String)

data class AppVersion(var version: String, var url: String)
