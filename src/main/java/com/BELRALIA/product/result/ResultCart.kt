/*
 * Cart response: item_count arrives as a string into itemCount, items holds Cart entries and
 * goods_groups holds Goods_Groups, each defaulting empty.
 */
package com.BELRALIA.product.result

import com.BELRALIA.product.model.Cart
import com.BELRALIA.product.model.Goods_Groups
import com.google.gson.annotations.SerializedName

class ResultCart:Result(){
    /**购物车数量*/
    @SerializedName("item_count")
    var itemCount=""

    /**购物车商品信息 */
    var items = ArrayList<Cart>()

    /**远程购物车数据 反馈 */
    var goods_groups = ArrayList<Goods_Groups> ()

}
