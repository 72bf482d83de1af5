package com.cj.base.http

/**
 * The backend's envelope: code 1 is success, data the payload, errorMsg the reason otherwise.
 */
class BaseResponse<T>(val code: Int?, val data: T, val errorMsg: String?)
