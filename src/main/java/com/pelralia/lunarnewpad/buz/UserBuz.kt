/*
 * Wraps the pad login and password-change calls on ApiService. Each call checks its inputs first,
 * then treats any reply code other than 1 as failure and throws ApiException with the server's
 * message, or a plain Throwable when the code is missing. A successful login stores the reply data
 * in Hawk under "login_info", which userExit deletes.
 */
package com.pelralia.lunarnewpad.buz

import android.app.Application
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.app.getPadCode
import com.pelralia.lunarnewpad.http.ApiService
import com.cj.base.base.CBaseBuz
import com.cj.base.http.ApiException
import com.orhanobut.hawk.Hawk
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserBuz @Inject constructor() : CBaseBuz() {

    @Inject
    lateinit var apiService: ApiService

    @Inject
    lateinit var application: Application

    suspend fun login(username: String?, pwd: String?) {
        if (username.isNullOrEmpty() || pwd.isNullOrEmpty()) {
            throw Exception(application.getString(R.string.login_error_hint))
        }
        val resp = apiService.loginPad(username, pwd, getPadCode())
        resp.code?.let {
            if (1 != it) {
                throw ApiException(it, resp.errorMsg)
            }
        } ?: run {
            throw Throwable("no data")
        }
        Hawk.put("login_info", resp.data)
    }

    suspend fun changePwd(pwd: String?, newPwd: String?, confirmPwd: String?) {
        // Two nulls compare equal, so leaving both new and confirm values missing passes this
        // check.
        if (newPwd != confirmPwd) {
            throw  Exception(application.getString(R.string.pwd_not_equal))
        }
        val resp = apiService.editPassword(newPwd)
        resp.code?.let {
            if (1 != it) {
                throw ApiException(it, resp.errorMsg)
            }
        } ?: run {
            throw Throwable("no data")
        }
    }

    fun userExit() {
        Hawk.delete("login_info")
    }

}
