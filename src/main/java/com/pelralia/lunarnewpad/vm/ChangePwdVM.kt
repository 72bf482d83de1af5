/*
 * The view model of the password screen. Its init block injects the Application and userBuz
 * through VMAComponent, and the screen fills the three password fields. changePwd passes the
 * fields to userBuz.changePwd in viewModelScope and reports the outcome through
 * changeActionLiveData.
 */
package com.pelralia.lunarnewpad.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelralia.lunarnewpad.app.handleError
import com.pelralia.lunarnewpad.buz.UserBuz
import com.cj.base.base.CBaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class ChangePwdVM : CBaseViewModel() {

    @Inject
    lateinit var application: Application

    @Inject
    lateinit var userBuz: UserBuz

    init {
        getVmaComponent().bind(this)
    }

    var oldPwd = ""
    var newPwd = ""
    var confirmPwd = ""

    /**
     * true after the backend changed the password, false after a refusal or failure.
     */
    val changeActionLiveData = MutableLiveData<Boolean>()

    fun changePwd() {
        // A thrown exception skips the success post; the handler shows the error and posts false
        // instead. postValue lets either result be delivered from any thread.
        viewModelScope.launch(CoroutineExceptionHandler { _, throwable ->
            handleError(throwable)
            changeActionLiveData.postValue(false)
        }) {
            userBuz.changePwd(oldPwd, newPwd, confirmPwd)
            changeActionLiveData.postValue(true)
        }
    }
}
