package com.pelralia.lunarnewpad.testing

import android.os.Looper.getMainLooper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Advances the main looper 50 ms at a time until get() gives a value (15 s of looper time at most). */
fun <T : Any> poll(get: () -> T?): T {
    repeat(300) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
        get()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** Waits up to 5 s of real time for cond, with no looper: for the serial threads alone. */
fun waitFor(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

fun bytes(hex: String) = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
