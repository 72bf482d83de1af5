/*
 * Suspends 200 ms without blocking the thread, then writes an empty byte array.
 */
package com.pelralia.lunarnewpad.vm

import com.cj.androidseriallibrary.Serial
import kotlinx.coroutines.delay

suspend fun writeEmptyAfter200(serial: Serial) {
    delay(200)
    serial.write(byteArrayOf())
}
