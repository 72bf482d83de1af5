package com.cj.base.http

/**
 * An answer from the backend with a code other than success; msg is its errorMsg.
 */
class ApiException(val code: Int, val msg: String?) : Exception(msg)
