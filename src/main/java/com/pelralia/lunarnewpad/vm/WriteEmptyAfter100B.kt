package com.pelralia.lunarnewpad.vm

import com.cj.androidseriallibrary.Serial
import kotlinx.coroutines.delay

suspend fun writeEmptyAfter100B(serial: Serial){
    delay(100)
    serial.write(byteArrayOf())
}
