package com.pelralia.lunarnewpad.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelralia.lunarnewpad.app.handleError
import com.pelralia.lunarnewpad.bean.LoginPo
import com.pelralia.lunarnewpad.bean.TaskGetPo
import com.pelralia.lunarnewpad.bean.TaskGetVo
import com.pelralia.lunarnewpad.bean.convertTaskGetPoToVo
import com.pelralia.lunarnewpad.buz.DeviceBuz
import com.pelralia.lunarnewpad.buz.UserBuz
import com.cj.base.base.CBaseViewModel
import com.orhanobut.hawk.Hawk
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class MainVM : CBaseViewModel() {

    @Inject
    lateinit var application: Application

    @Inject
    lateinit var userBuz: UserBuz

    @Inject
    lateinit var deviceBuz: DeviceBuz

    init {
        getVmaComponent().bind(this)
    }

    /**
     * The tablet's current task; null while none has been loaded or the backend has none.
     */
    var taskGetVo: TaskGetVo? = null

    /**
     * true when the request answered (taskGetVo null then means no task), false when it failed.
     */
    val taskGetActionLiveData = MutableLiveData<Boolean>()

    fun getTask() {
        viewModelScope.launch(CoroutineExceptionHandler { _, throwable ->
            handleError(throwable)
            taskGetActionLiveData.postValue(false)
        }) {
            // A success answer without data (no task) arrives as null despite the declared type.
            val taskGetPo: TaskGetPo? = deviceBuz.getTask()
            taskGetVo = taskGetPo?.let { convertTaskGetPoToVo(it, application) }
            taskGetActionLiveData.postValue(true)
        }
    }

    /**
     * The logged-in user's name from the stored login, "" when there is none.
     */
    fun getUserName(): String {
        return Hawk.get<LoginPo>("login_info")?.userName ?: ""
    }

    fun loginout() {
        userBuz.userExit()
    }
}
