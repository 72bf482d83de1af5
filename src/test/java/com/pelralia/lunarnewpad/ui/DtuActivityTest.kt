/*
 * Drives DtuActivity end to end. open sets the pad code and baud rate, has PtpSerialManager open
 * the ports and starts the screen for type 0 or 1, and the tests then write board frames to ports
 * 1 to 3. What the app writes back is checked with sent, the command views with lines and color,
 * and the uploaded result with report. Port n belongs to command view n-1.
 */
package com.pelralia.lunarnewpad.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper.getMainLooper
import android.provider.Settings
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.JsonObject
import com.orhanobut.hawk.Hawk
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.buz.serial.PtpSerialManager
import com.pelralia.lunarnewpad.testing.PtyPorts
import com.pelralia.lunarnewpad.vm.Dtu4GVM
import com.pelralia.lunarnewpad.vm.DtuWifiVM
import com.pelralia.lunarnewpad.widget.CmdView
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Jobs 8 and 9: DtuActivity over the ports PtpSerialManager opens (socat pseudo-terminals), the
 * test playing the DTU boards, the backend stand-in serving the firmware and taking the reports.
 */
@RunWith(RobolectricTestRunner::class)
class DtuActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    private lateinit var ports: PtyPorts
    private lateinit var act: DtuActivity

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        System.setProperty("api.url", server.url())
        ports = PtyPorts()
        Hawk.put("wifi_ssid", "Line-AP")
        Hawk.put("wifi_pwd", "pass1234")
    }

    @After
    fun tearDown() {
        // Serials are closed before ports.close deletes the directory holding their device files.
        PtpSerialManager.getPtpSerials().forEach { it?.close() }
        ports.close()
        server.stop()
    }

    @Test
    fun wifiBoardIsAnsweredShownAndReported() {
        open(0, "pad-0001", 115200)
        // f(1) is 55 04 01 50, where 0x50 is 0x55 xor 0x04 xor 0x01.
        ports.write(1, f(1) + frame(2, lp(MAC, "1.2.0")) + f(3, 0) + f(3, 1, 0, 0, 4, 0) +
            f(3, 1, 0, 0, 8, 0) + f(3, 2) + f(4, 0) + f(5, 0) + f(5, 1) + f(6, 0) + f(6, 1) + f(6, 3))
        // SSID/password frame, then the OTA frame: url, size big-endian, md5
        sent(1, frame(4, lp("Line-AP", "pass1234")) + frame(3, lp("http://fw.line.local/dtu/wifi-1.2.0.bin") +
            byteArrayOf(0, 8, 0, 0) + lp("5d41402abc4b2a76b9719d911017c592")))
        // The board answers with type 9 only after the two expected frames arrived. The earlier
        // size bytes 00 08 00 00, read big-endian, are 524288, the size in the expected lines.
        ports.write(1, frame(9, lp(*OTA)))
        passed(0, "pad-0001", "1.2.0", listOf("串口检测正常", "MAC：$MAC 版本：1.2.0", "开始下载固件", "固件下载进度：100%",
            "固件下载完成", "发送Wi-Fi名称和密码", "开始连接路由器", "连接路由器成功", "开始连接服务器",
            "连接服务器成功，开始数据测试", "数据测试成功", "开始固件升级，文件大小：524288", "固件升级成功", "结果上报成功"))
    }

    @Test
    fun wifiFailureFrameAndSilenceReportFalse() {
        open(0, "pad-0001", 115200)
        ports.write(2, f(1) + frame(2, lp("MAC2", "1.0")) + f(5, 2))
        ports.write(3, f(1) + frame(2, lp("MAC3", "1.0")) + f(3, 2))
        // Port 2 sent the failure frame f(5, 2), so its report is false and view 1 turns red.
        assertFalse(report("MAC2")["result"].asBoolean)
        waitFor { color(1) == RED }
        assertEquals(listOf("串口检测正常", "MAC：MAC2 版本：1.0", "连接路由器失败", "结果上报成功"), lines(1))

        // currentCounts index 2 is port 3, which sent f(3, 2) and then nothing.
        waitFor { vm(DtuWifiVM::class.java).currentCounts[2] == 2 } // first no-response round ran
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(38))
        // Through 38 seconds of looper time the third view keeps its three lines and nothing is
        // reported.
        assertEquals(3, lines(2).size)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)) // the 40th round
        noResponse(2, "MAC3")
    }

    @Test
    fun g4BoardWithIccidIsShownAndReported() {
        open(1, "pad-0002", 9600)
        ports.write(1, f(1) + frame(2, lp(MAC, "2.0.1")) + frame(7, lp("EC200S", ICCID)) + f(3, 0) +
            f(3, 1, 0, 0, 6, 0) + f(3, 2))
        // The 4G screen sends its test query before the remaining board frames are written.
        waitFor { vm(Dtu4GVM::class.java).currentCounts[0] == 2 } // the test query went out at once
        ports.write(1, f(5, 0) + f(5, 1) + f(6, 0) + f(6, 1) + f(6, 3))
        // The query comes first, then the OTA frame, where 00 0C 00 00 is 786432.
        sent(1, QUERY + frame(3, lp("http://fw.line.local/dtu/4g-2.0.1.bin") + byteArrayOf(0, 12, 0, 0) +
            lp("7d793037a0760186574b0282f2f435e7")))
        ports.write(1, frame(9, lp(*OTA)))
        val r = passed(0, "pad-0002", "2.0.1", listOf("串口检测正常", "MAC：$MAC 版本：2.0.1", "模块类型:EC200S",
            "ICCID:$ICCID", "开始下载固件", "固件下载进度：50%", "固件下载完成", "开始连接路由器", "连接路由器成功",
            "开始连接服务器", "连接服务器成功，开始数据测试", "数据测试成功", "开始固件升级，文件大小：786432",
            "固件升级成功", "结果上报成功"))
        assertEquals(ICCID, r["iccid"].asString)
    }

    @Test
    fun g4InfoFramesServerCodeResendsAndNoResponse() {
        open(1, "pad-0002", 9600)
        // The information frames of types 8, 0x0d, 0x0f and 0x0e come before the MAC frame. The
        // expected lines show 01 CC as MCC:460, and SIM states 1 and 0 as two different lines.
        ports.write(2, f(1) + f(8, 0, 0x01, 0xCC, 0, 1, 0x1A, 0x2B, 0x03, 0x4C, 0x5D) + f(0x0d, 1) + f(0x0d, 0) +
            f(0x0f, 200) + f(0x0e, 0) + frame(2, lp("MAC2", "1.0")) + f(0x0A, 1))
        assertTrue(report("MAC2")["result"].asBoolean)
        waitFor { color(1) == BLUE }
        assertEquals(listOf("串口检测正常", "MCC:460 MNC:1 联通", "LAC:1a2b CL:034c5d", "SIM卡状态正常",
            "SIM卡无法读取，请重试", "信号强度:200", "通信失败 流量用尽", "MAC：MAC2 版本：1.0", "服务器编码发送成功",
            "结果上报成功"), lines(1))

        ports.write(3, f(1) + frame(2, lp("MAC3", "1.0")) + f(3, 2))
        waitFor { vm(Dtu4GVM::class.java).currentCounts[2] == 2 }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(70))
        // One query when the round starts plus one every 5 s over 70 s makes 15. Any extra bytes
        // already received fail the exact comparison.
        sent(3, ByteArray(0).let { var b = it; repeat(15) { b += QUERY }; b }) // every 5 s, 15 in all
        assertEquals(3, lines(2).size)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        noResponse(2, "MAC3")
        // After the limit no further query is written.
        assertEquals(0, ports.received(3).size)
    }

    private fun open(type: Int, pad: String, baud: Int) {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, pad)
        PtpSerialManager.createSerials(baud)
        act = Robolectric.buildActivity(DtuActivity::class.java,
            Intent(app, DtuActivity::class.java).putExtra("type", type)).setup().get()
        // Board frames are written only once the view model's urlActionLiveData is true.
        waitFor {
            (if (type == 0) vm(DtuWifiVM::class.java).urlActionLiveData
            else vm(Dtu4GVM::class.java).urlActionLiveData).value == true
        }
    }

    private fun passed(i: Int, pad: String, ver: String, shown: List<String>): JsonObject {
        val r = report(MAC)
        assertEquals(listOf(true, ver, pad), listOf(r["result"].asBoolean, r["version"].asString, r["padCode"].asString))
        // props must map each KEYS entry to the OTA value at the same position, for example
        // baundrate to 115200.
        assertEquals(KEYS.zip(OTA).toMap(), r.getAsJsonArray("props").associate {
            it.asJsonObject["code"].asString to it.asJsonObject["value"].asString })
        waitFor { color(i) == BLUE }
        assertEquals(shown, lines(i))
        return r
    }

    private fun noResponse(i: Int, mac: String) {
        val r = report(mac)
        assertFalse(r["result"].asBoolean)
        waitFor { color(i) == RED }
        assertEquals("下载完成后设备无响应", lines(i)[3])
    }

    private fun <T : ViewModel> vm(c: Class<T>) = ViewModelProvider(act, ViewModelProvider.NewInstanceFactory()).get(c)

    private fun report(mac: String): JsonObject {
        // single also fails if the same MAC was reported twice.
        waitFor { server.reports().any { it["mac"].asString == mac } }
        return server.reports().single { it["mac"].asString == mac }
    }

    private fun cmd(i: Int) = act.findViewById<CmdView>(listOf(R.id.rcv_dtu_0, R.id.rcv_dtu_1, R.id.rcv_dtu_2)[i])

    private fun color(i: Int) = (cmd(i).background as? ColorDrawable)?.color

    /**
     * Each row is bound into a fresh view holder, so its text is read whether or not the
     * RecyclerView has laid that row out.
     */
    @Suppress("UNCHECKED_CAST")
    private fun lines(i: Int): List<String> {
        val a = cmd(i).adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until a.itemCount).map {
            val h = a.createViewHolder(cmd(i), 0)
            a.bindViewHolder(h, it)
            (h.itemView as TextView).text.toString()
        }
    }

    /** Waits for what the app wrote to port n; it must be exactly [expected]. */
    private fun sent(n: Int, expected: ByteArray) {
        // received clears the port's buffer, so chunks are gathered here until at least the
        // expected length has come.
        val got = ByteArrayOutputStream()
        waitFor { got.write(ports.received(n)); got.size() >= expected.size }
        assertArrayEquals(expected, got.toByteArray())
    }

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            // Idling lets LiveData and view updates posted from the serial threads run while the
            // test waits.
            shadowOf(getMainLooper()).idle()
            if (cond()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** A board frame: 0x55, total length, type, body, xor of the bytes before it. */
    private fun frame(type: Int, body: ByteArray): ByteArray {
        // The length byte is body size plus 4, so a two-byte body gives 6, and a body above 251
        // bytes would wrap it. The trailing 0 does not change the xor that replaces it.
        val b = byteArrayOf(0x55, (body.size + 4).toByte(), type.toByte()) + body + 0
        b[b.size - 1] = b.fold(0) { x, y -> x xor y.toInt() }.toByte()
        return b
    }

    /**
     * Each Int is cut to a byte. lp writes each string as a one-byte length followed by its bytes,
     * so lp("Line-AP") is 07 then seven characters.
     */
    private fun f(type: Int, vararg body: Int) = frame(type, ByteArray(body.size) { body[it].toByte() })

    /** Length-prefixed fields. */
    private fun lp(vararg s: String) = s.fold(ByteArray(0)) { a, x -> x.toByteArray().let { a + it.size.toByte() + it } }

    private companion object {
        const val MAC = "A0B1C2D3E4F5"
        const val ICCID = "89860012345678901234"
        val KEYS = listOf("mac", "ver", "author", "baundrate", "ssid", "pwd", "address")
        val OTA = arrayOf(MAC, "1.2.1", "lunar", "115200", "Line-AP", "pass1234", "10.0.0.5:9000")
        val RED = 0xFFFFCDD2.toInt()
        val BLUE = 0xFFBBDEFB.toInt()
    }

    /**
     * A type 9 frame with the nine bytes of lunarTest as its body, 13 bytes in all.
     */
    private val QUERY = frame(9, "lunarTest".toByteArray()) // the 4G test query
}
