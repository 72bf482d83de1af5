package com.pelralia.lunarnewpad.app

import android.provider.Settings
import com.cj.base.BaseApplication

/**
 * 本平板的编号：设备的 ANDROID_ID，读不到时为空串。每次调用都重新读取。
 */
fun getPadCode(): String =
    Settings.Secure.getString(BaseApplication.getApplication().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
