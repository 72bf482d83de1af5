/*
 * Maps the nullable login response to a non-null LoginVo, with a missing userName becoming an
 * empty string.
 */
package com.pelralia.lunarnewpad.bean

fun convertLogin(loginPo: LoginPo): LoginVo {
    return LoginVo(loginPo.token, loginPo.userName ?: "")
}

/**
 * 登录返回。token 之后作为请求头 "token" 发送，userName 是用户的显示名。
 */
class LoginPo(val token: String = "", val userName: String? = null)

class LoginVo(val token: String, val userName: String)
