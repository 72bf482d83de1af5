package com.pelralia.lunarnewpad.buz

import android.provider.Settings
import backend.BackendServer
import com.cj.base.http.ApiException
import com.orhanobut.hawk.Hawk
import com.pelralia.lunarnewpad.bean.*
import com.pelralia.lunarnewpad.vm.MainVM
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** UserBuz / DeviceBuz as the app's DI gives them to a view model, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendCallsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private val server = BackendServer.start(0)
    private lateinit var vm: MainVM

    @Before
    fun setUp() {
        // Set before MainVM is built, so its calls go to this server.
        System.setProperty("api.url", server.url())
        val app = RuntimeEnvironment.getApplication()
        // The backend knows pad-0001, and the calls below send this id as the pad.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "pad-0001")
        vm = MainVM()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Gives null when the block succeeds, and "code:msg" when it throws ApiException.
     */
    private fun apiError(block: suspend () -> Unit) =
        runBlocking { try { block(); null } catch (e: ApiException) { "${e.code}:${e.msg}" } }

    @Test
    fun loginAndChangePassword() = runBlocking {
        val user = vm.userBuz
        assertEquals("0:密码错误", apiError { user.login("worker01", "bad") })
        // A refused login stores nothing under login_info.
        assertFalse(Hawk.contains("login_info"))
        user.login("worker01", "123456")
        assertEquals("张三", Hawk.get<LoginPo>("login_info").userName)
        assertEquals("worker01", server.lastLogin("pad-0001"))
        // Mismatched new passwords are refused, and only the message is checked.
        val refused = runCatching { user.changePwd("123456", "a1", "a2") }.exceptionOrNull()
        assertEquals("两次输入的新密码不一致", refused?.message)
        user.changePwd("123456", "777888", "777888")
        assertEquals("777888", server.password("worker01"))
        // Logging in with the new password must now succeed.
        user.login("worker01", "777888")
    }

    @Test
    fun deviceCalls() = runBlocking {
        val dev = vm.deviceBuz
        assertEquals("WO-20240501-01", dev.getProductionDetail().number)
        assertEquals("UNTESTED", dev.identifyScanCode(ScanSn("pad-0001", "SN-1")).checkStatus)
        dev.manualSubmit(ManualParams("pad-0001", "SN-1", true))
        assertEquals("SN-1", server.manualResults()[0].get("sn").asString)
        assertEquals("http://fw.line.local/doc/dtu-wifi.pdf", dev.getPdfInfo().url)
        // Changing ANDROID_ID here affects the next call, so the id is read on each call; the
        // backend refuses pad-9 with code 0.
        Settings.Secure.putString(vm.application.contentResolver, Settings.Secure.ANDROID_ID, "pad-9")
        assertEquals("0:平板未注册：pad-9", apiError { dev.getProductionDetail() })
    }

    @Test
    fun reportedResultShowsInRecordPage() = runBlocking {
        val dev = vm.deviceBuz
        dev.reportDtuResult(DtuResultUpParam("AABBCCDDEEFF", true, "1.2.0", "pad-0001", arrayListOf()))
        // single asserts that the record page holds exactly the one reported result.
        val rec = convertProductionRecordPoToVo(dev.getProductionRecord(1)).single()
        assertEquals("AABBCCDDEEFF", rec.deviceMac)
        assertTrue(rec.checkStatus)
    }
}
