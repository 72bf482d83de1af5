/*
 * Checks the shared HTTP helpers under Robolectric. The client from createOkHttpClient must send
 * the token stored under login_info as a token header. Then execResponse, execResp and exec must
 * route four kinds of answer to their callbacks: success, null data, code 0 and a thrown
 * exception. A local HttpServer echoes the header back. routes runs the helpers on an IO coroutine
 * and pumps the main looper so their callbacks can run.
 */
package com.cj.base.http

import android.os.Looper
import com.orhanobut.hawk.Hawk
import com.pelralia.lunarnewpad.bean.LoginPo
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.*
import okhttp3.Request
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HttpHelpersTest {

    @Test
    fun clientSendsStoredToken() {
        // Port 0 lets the system choose a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val b = (ex.requestHeaders.getFirst("token") ?: "-").toByteArray()
            ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) }
        }
        server.start()
        val client = createOkHttpClient(RuntimeEnvironment.getApplication())
        fun get() = client.newCall(Request.Builder().url("http://127.0.0.1:${server.address.port}/").build()).execute().body()!!.string()
        assertEquals("-", get())
        // The same client sends the token stored after it was built, so the token is read at
        // request time.
        Hawk.put("login_info", LoginPo("tk-42", "张三"))
        assertEquals("tk-42", get())
        server.stop(0)
    }

    /** Runs execResponse, execResp and exec on one answer and lists the callbacks, all on Main. */
    private fun routes(resp: () -> BaseResponse<String>): List<String> {
        val out = mutableListOf<String>()
        // Every callback asserts that it runs on the main looper's thread.
        fun add(s: String) { assertSame(Looper.getMainLooper(), Looper.myLooper()); out += s }
        val job = CoroutineScope(Dispatchers.IO).launch {
            execResponse<String>({ add("ok:$it") }, { add("err:${it.message}") }) { resp() }
            execResp<String>({ add("ok:$it") }, { add("msg:$it") }) { resp() }
            exec({ add("exec:${it.message}") }) { resp() }
        }
        val end = System.currentTimeMillis() + 5000
        // Idles the main looper every 5 ms, for up to 5 s, so callbacks posted to Main run while
        // the IO job waits on them.
        while (!job.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5)
        }
        assertTrue(job.isCompleted)
        return out
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun responsesRouteToCallbacks() {
        // Code 1 with data goes to both success callbacks, and exec reports nothing.
        assertEquals(listOf("ok:d", "ok:d"), routes { BaseResponse(1, "d", null) })
        // Code 1 with null data counts as an error with an empty message for the first two, and
        // exec still reports nothing.
        assertEquals(listOf("err:", "msg:"), routes { BaseResponse<Any?>(1, null, null) as BaseResponse<String> })
        // Code 0 hands the answer's message to both error paths.
        assertEquals(listOf("err:坏", "msg:坏"), routes { BaseResponse(0, "d", "坏") })
        // A thrown exception is the only case that also reaches exec.
        assertEquals(listOf("err:断", "msg:断", "exec:断"), routes { throw IllegalStateException("断") })
    }
}
