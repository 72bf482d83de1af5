package com.pelralia.lunarnewpad.bean

/**
 * A null userName becomes an empty string; token passes through unchanged.
 */
fun convertLogin(loginPo: LoginPo): LoginVo {
    return LoginVo(loginPo.token, loginPo.userName ?: "")
}
