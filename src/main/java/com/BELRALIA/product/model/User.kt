/*
 * Mutable user profile plus login state; update copies another User in, setting isLogin and token
 * first, then the four profile fields.
 */
package com.BELRALIA.product.model

/*用户信息*/
data class User( var id: String,
                 var phoneNumber: String,
                 var nickName: String,
                 var headPortrait: String) {

    var isLogin = false
    var token = ""

    /**
     * Gives every profile field an empty string, with isLogin false.
     */
    constructor() : this("", "", "", "") {}

    fun update(user: User) {
        this.isLogin = user.isLogin
        this.token = user.token

        setUserInfo(user)
    }

    private fun setUserInfo(user: User) {
        this.id = user.id
        this.phoneNumber = user.phoneNumber
        this.nickName = user.nickName
        this.headPortrait = user.headPortrait
    }

}
