/*
 * Password-recovery response adding one string field, alibaba, default empty, to Result.
 */
package com.BELRALIA.product.result

class ResultFindPwd:Result(){

    /**
     *  找回密码 获取渠道
     */
    var alibaba = ""
}
