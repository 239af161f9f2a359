package com.BELRALIA.product.model

/** The user's addresses changed. */
class AddressEvent

/** The user logged in or out. */
class LoginChangeEvent

/** An order was created or changed. */
class OrderEvent

/** An order was paid. */
class PayEvent

/** Show the home tab. */
class IndexEvent

/** Show the category tab. */
class CategoryShowEvent

/** Show the cart tab. */
class CartShowEvent

/** The cart changed. */
class CartEvent

/** The order list asks to go shopping. */
class OrderGoShoppingEvent

/** The number of goods in the cart. */
class CartCntEvent(val cnt: Int)
