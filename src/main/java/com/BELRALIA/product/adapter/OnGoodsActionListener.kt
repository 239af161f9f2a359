/*
 * Row callbacks from GoodsGridAdapter, each receiving the tapped row's position.
 */
package com.BELRALIA.product.adapter

interface OnGoodsActionListener {
    fun onGoodsDetail(position: Int)

    fun onGoodsAddCart(position: Int)
}
