/*
 * Login response adding token and nickName strings, both empty by default, to Result.
 */
package com.BELRALIA.product.result

class ResultLogin:Result(){
    var token = ""
    var nickName = ""
}
