package com.pelralia.lunarnewpad.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelralia.lunarnewpad.app.handleError
import com.pelralia.lunarnewpad.buz.UserBuz
import com.cj.base.base.CBaseViewModel
import com.orhanobut.hawk.Hawk
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class LoginVM : CBaseViewModel() {

    @Inject
    lateinit var application: Application

    @Inject
    lateinit var userBuz: UserBuz

    init {
        getVmaComponent().bind(this)
    }

    var name = ""
    var pwd = ""

    /**
     * true after a successful login, false after a failed one.
     */
    val loginActionLiveData = MutableLiveData<Boolean>()

    fun login() {
        viewModelScope.launch(CoroutineExceptionHandler { _, throwable ->
            handleError(throwable)
            loginActionLiveData.postValue(false)
        }) {
            userBuz.login(name, pwd)
            // The typed credentials fill the login screen next time; LoginActivity reads them back.
            Hawk.put("login_username", name)
            Hawk.put("login_pwd", pwd)
            loginActionLiveData.postValue(true)
        }
    }
}
