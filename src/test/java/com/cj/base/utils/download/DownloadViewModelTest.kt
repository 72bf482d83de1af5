/*
 * Checks DownloadViewModel.downloadInner against a local HttpServer. A full download must report
 * progress up to 100 and then finish, leaving the exact bytes under the given name in the app's
 * external Downloads folder. A missing file must report only error. Clearing the ViewModelStore
 * during a slow download must stop it with neither finish nor error.
 */
package com.cj.base.utils.download

import android.os.Environment
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadViewModelTest {

    /**
     * Calls the setup from a subclass and records each callback in events as "finish", "error" or
     * the progress number.
     */
    class FirmwareVM : DownloadViewModel() {
        val events = mutableListOf<String>()
        fun start(url: String) {
            setUrl(url); setFileName("fw.bin")
            downloadInner(RuntimeEnvironment.getApplication(), { events += "finish" },
                { events += "error" }, { events += "$it" })
        }
    }

    /**
     * Pumps the main looper every 5 ms until done holds or 5 s pass, then asserts it held.
     */
    private fun poll(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5)
        }
        assertTrue(done())
    }

    @Test
    fun downloadsWithProgressThenFinishOrError() {
        // A byte pattern rather than zeros, so a cut-short or shifted file fails the array
        // comparison.
        val body = ByteArray(64000) { it.toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/fw.bin") { ex ->
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val vm = FirmwareVM()
        vm.start("$base/fw.bin")
        poll { "finish" in vm.events && "100" in vm.events }
        assertFalse("error" in vm.events)
        // One more idle delivers any queued callbacks, so the last two events show the final
        // order: 100, then finish.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("100", "finish"), vm.events.takeLast(2))
        val dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        assertArrayEquals(body, File(dir, "fw.bin").readBytes())

        val failing = FirmwareVM()
        // No context matches /missing, so the server answers 404, and the download reports error
        // with no progress.
        failing.start("$base/missing")
        poll { "error" in failing.events }
        assertEquals(listOf("error"), failing.events)
        server.stop(0)
    }

    @Test
    fun clearingTheViewModelStopsTheDownload() {
        // 64 chunks of 4096 bytes, with a 20 ms pause after each, take over a second. The download
        // is still running when the store is cleared.
        val size = 256 * 1024
        val served = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/slow.bin") { ex ->
            runCatching {
                ex.sendResponseHeaders(200, size.toLong())
                ex.responseBody.use { out -> repeat(size / 4096) { out.write(ByteArray(4096)); out.flush(); Thread.sleep(20) } }
            }
            served.countDown()
        }
        server.start()
        val store = ViewModelStore()
        // Created through a provider so that store.clear() reaches the view model's onCleared.
        val vm = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory()).get(FirmwareVM::class.java)
        vm.start("http://127.0.0.1:${server.address.port}/slow.bin")
        poll { vm.events.isNotEmpty() }
        store.clear()
        assertTrue(served.await(10, TimeUnit.SECONDS))
        // Waits and idles so any late callback would already have been recorded before the checks
        // below.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        val dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // A file shorter than the full body shows that the transfer stopped early.
        assertTrue(File(dir, "fw.bin").length() < size)
        assertFalse("finish" in vm.events || "error" in vm.events)
        server.stop(0)
    }
}
