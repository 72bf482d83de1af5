/*
 * Runs a test of up to four serial-attached 4G modules, one per port index pos (0..3), which
 * selects the entry in every per-port array, handler, retry runnable and receiver. Frames from
 * each port go through parse, which turns them into status text and icon values in per-port
 * LiveData, gathers the port's MAC, version, ICCID and property list, and reports the outcome
 * through reportToServer. A typical run: requireFireware fills url, md5 and fileSize, and
 * startListener registers the receivers. A data-test success frame then makes parse write an OTA
 * frame back. A download-finished frame starts a timed loop that keeps writing the test command
 * until a 0x01 or 0x09 frame stops it or the count runs out.
 */
package com.pelralia.lunarnewpad.vm

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.app.getPadCode
import com.pelralia.lunarnewpad.bean.CmdBean
import com.pelralia.lunarnewpad.bean.DtuResultUpParam
import com.pelralia.lunarnewpad.bean.DtuResultUpProps
import com.pelralia.lunarnewpad.buz.DeviceBuz
import com.pelralia.lunarnewpad.buz.serial.PtpSerialManager
import com.cj.androidseriallibrary.IReceiver
import com.cj.androidseriallibrary.Serial
import com.cj.base.base.CBaseViewModel
import com.cj.base.utils.ByteUtils
import com.orhanobut.logger.Logger
import javax.inject.Inject
import kotlin.experimental.xor
import kotlinx.coroutines.launch

class Dtu4GVM : CBaseViewModel() {

    @Inject
    lateinit var application: Application

    @Inject
    lateinit var deviceBuz: DeviceBuz

    /**
     * Runs before the string fields below, because Kotlin runs property initializers and init
     * blocks in declaration order. Those fields read the injected application, so moving them
     * above this block would read an unset lateinit property.
     */
    init {
        getVmaComponent().bind(this)
    }

    /**
     * Indexed 0..3 by port. Entries and their serial may be null, and every use goes through ?.,
     * so a missing port is skipped.
     */
    internal val checkSerials = PtpSerialManager.getPtpSerials()

    private val STR_SERIAL_NOMAL = application.getString(R.string.serial_check_normal)
    private val STR_DOWNLOADING = application.getString(R.string.downloading)
    private val STR_START_DOWNLOAD_FIREWARE = application.getString(R.string.start_download_fireware)
    private val STR_DOWNLOAD_FINISHED = application.getString(R.string.download_finished)
    private val STR_DOWNLOAD_FAILED = application.getString(R.string.download_failed)

    private val STR_SEND_SSID_PWD = application.getString(R.string.send_ssid_pwd)
    private val STR_LINK_ROUTER_START = application.getString(R.string.start_link_router)
    private val STR_LINK_ROUTER_SUCCESS = application.getString(R.string.link_router_success)
    private val STR_LINK_ROUTER_FAILED = application.getString(R.string.link_router_failed)

    private val STR_LINK_SERVER = application.getString(R.string.start_link_server)
    private val STR_LINK_SERVER_SUCCESS_START_DATATEST =
        application.getString(R.string.link_success_start_datatest)
    private val STR_LINK_SERVER_FAILED = application.getString(R.string.link_server_failed)

    private val STR_DATATEST_SUCCESS = application.getString(R.string.data_test_success)
    private val STR_DATATEST_FAILED = application.getString(R.string.data_test_failed)
    private val STR_DATATEST_TIMEOUT = application.getString(R.string.data_test_failed_timeout)
    private val STR_COMM_FAILED = application.getString(R.string.comm_failed)
    private val STR_DATATEST_FLOW_RUNOUT = application.getString(R.string.data_test_failed_flow_runout)

    private val STR_OTA_SUCCESS = application.getString(R.string.ota_success)

    private val REPORT_SUCCESS = application.getString(R.string.report_success)

    internal val REPORT_FAILED = application.getString(R.string.report_failed)

    internal val STR_NO_RESPONSE = application.getString(R.string.no_response_after_ota)

    private val STR_SEND_SERVER_CODE_SUCCESS =
        application.getString(R.string.server_code_send_success)

    /**
     * Fixed frame written to a port on each pass of its retry runnable, unchanged between passes.
     */
    internal val LUNAR_TEST_CMD = byteArrayOf(
        0x55, 0x0d, 0x09, 0x6c, 0x75, 0x6e,
        0x61, 0x72, 0x54, 0x65, 0x73, 0x74, 0x03
    )

    /**
     * Together these give up to 15 writes spaced 5 s apart. The 16th pass, about 75 s after the
     * first, ends the loop as failed.
     */
    internal val REPEAT_COUNT = 15
    internal val REPEAT_DELAY = 5 * 1000L // every 5s

    /**
     *串口状态信息
     */
    val msgBeans by lazy {
        // Holds the latest text line for each port and is written by sendToUI(CmdBean, pos). In
        // the shown calls the CmdBean's second argument is 0 on failure paths, 1 on success and 2
        // while a step is in progress.
        arrayOf(
            MutableLiveData<CmdBean>(),
            MutableLiveData<CmdBean>(),
            MutableLiveData<CmdBean>(),
            MutableLiveData<CmdBean>()
        )
    }

    /**
     * 串口状态图标
     */
    val statusBeans by lazy {
        // Status icon per port, written by sendToUI(Int, pos). parse sets -1 when a port's test
        // restarts, and 0 or 1 mark failure or success.
        arrayOf(
            MutableLiveData<Int>(),
            MutableLiveData<Int>(),
            MutableLiveData<Int>(),
            MutableLiveData<Int>()
        )
    }

    /**
     * One reused bean per port for progress: each progress frame rewrites its content and posts
     * the same object again.
     */
    private val downloadStateBeans by lazy {
        arrayOf(
            CmdBean(STR_DOWNLOADING, 2, true),
            CmdBean(STR_DOWNLOADING, 2, true),
            CmdBean(STR_DOWNLOADING, 2, true),
            CmdBean(STR_DOWNLOADING, 2, true)
        )
    }


    //require firmveware indicator:url and  md5
    var url = ""
    var md5 = ""

    /**
     * Firmware size in bytes from the last successful requireFireware. It is the progress
     * denominator and is also packed into the OTA frame.
     */
    var fileSize = 0

    /**
     * Per-port values read by reportToServer and cleared by a 0x01 frame. macs and versions are
     * filled only from 0x02 frames, iccids only from 0x07.
     */
    private var macs = arrayOf("", "", "", "")
    private var iccids = arrayOf("", "", "", "")

    private var versions = arrayOf("", "", "", "")

    /**
     * Per-port retry counter, 1-based: the number of the next test write. stopHandler and the
     * timeout path reset it to 1.
     */
    var currentCounts = intArrayOf(1, 1, 1, 1)

    /**
     * Extra code/value pairs sent with the report. The 0x09 branch refills them and 0x01 clears
     * them.
     */
    var autoPros: Array<ArrayList<DtuResultUpProps>> = Array(4) {
        ArrayList<DtuResultUpProps>()
    }


    /**
     * url and md5 liveData
     *true:success
     * false:failed
     */
    val urlActionLiveData = MutableLiveData<Boolean>()


    /**
     * receiver and parse
     */

    //延迟后再次将检测请求发给工控板
    internal val handlers by lazy { Array(4) { Handler(Looper.getMainLooper(), Handler.Callback { false }) } }

    /**
     * Each runnable works only on its own index, so the four ports retry independently on the main
     * looper.
     */
    private val runnables: Array<Runnable> by lazy {
        Array(4) {
            Runnable {
                Logger.d("Runnables run" + it)
                Logger.d(currentCounts.contentToString())
                // Passes with counts 1..15 write and reschedule. The pass that finds 16 shows no
                // response, sets the icon to 0, resets the counter and reports failure without
                // rescheduling.
                if (currentCounts[it] <= REPEAT_COUNT) {//--lunarTest
                    val msg = LUNAR_TEST_CMD
                    Logger.d("发送第${currentCounts[it]}次测试：${ByteUtils.byteToHex(msg)}")
                    checkSerials[it]?.serial?.write(msg)
                    // Reposting itself keeps the loop going. stopHandler removing this pending
                    // post is the only way the loop ends early.
                    handlers[it].postDelayed(runnables[it], REPEAT_DELAY)
                    currentCounts[it]++
                } else {
                    sendToUI(CmdBean(STR_NO_RESPONSE, 0), it)
                    sendToUI(0, it)
                    currentCounts[it] = 1
                    reportToServer(it, false)
                }
            }
        }
    }

    /**
     * Built lazily in the same index order as checkSerials and handlers. startListener and
     * onCleared pair each receiver with the serial at the same index.
     */
    private val receivers: Array<IReceiver> by lazy {
        arrayOf(PortReceiver0(this), PortReceiver1(this), PortReceiver2(this), PortReceiver3(this))
    }


    /**
     * Must run before frames are expected. Ports whose entry or serial is null are skipped
     * silently.
     */
    fun startListener() {
        for (i in 0..3) {
            checkSerials[i]?.serial?.register(receivers[i])
        }
    }

    /**
     *去服务端申请固件资源
     */
    fun requireFireware() {
        // Failure sets false via the handler. On success, value is set directly, since
        // viewModelScope runs on the main thread.
        viewModelScope.launch(RequireFirewareExceptionHandler(this)) {
            val resp = deviceBuz.getFirewareUrl()

            // Missing response fields fall back to empty strings and 0, and otaUpdate then sends
            // those values as they are.
            url = resp.downloadUrl ?: ""
            md5 = resp.md5 ?: ""
            fileSize = resp.fileSize ?: 0
            urlActionLiveData.value = true //url and md5 request success
        }
    }

    //协议接收后解析
    internal fun parse(data: ByteArray, serial: Serial, pos: Int) {
        // data[2] is the frame type, and for most types data[3] is a sub-code or first length
        // byte. Every branch except 0x01 needs more than three bytes. The if/else chain covers
        // types 0x01 to 0x0A, and 0x0d, 0x0f and 0x0e are checked separately after it.
        Logger.d("${ByteUtils.byteToHex(data) + ",,," + pos}")

        // A 0x01 frame starts a new test on this port. It cancels any retry loop, wipes the data
        // gathered for the port and resets the icon to -1.
        if (data.size >= 3 && data[2].toInt() == 0x01) { //Lunar test...
            stopHandler(pos)

            //clear
            macs[pos] = ""
            iccids[pos] = ""
            versions[pos] = ""
            autoPros[pos].clear()

            //init
            sendToUI(-1, pos)
            sendToUI(CmdBean(STR_SERIAL_NOMAL, 1), pos)//状态1：串口
        } else if (data.size > 3 && data[2].toInt() == 0x02) { //query mac and version

            val macAndVersion = arrayOf("", "")
            Logger.d(data)
            try {
                // data[3] is the MAC length and the MAC starts at index 4. The byte after the MAC
                // is skipped, and the version runs up to but not including the last byte, keeping
                // only bytes of 0x20 or more. Example: data[3] = 3 puts the MAC at 4..6, skips
                // byte 7 and takes the version from 8 to size-2. An out-of-range index throws into
                // the catch.
                val macLength = data[3].toInt()
                for (i in 4 until macLength + 4) {
                    macAndVersion[0] += (data[i].toChar()).toString()
                }
                for (i in macLength + 5 until data.size - 1) {
                    val tempInt = data[i].toInt().and(0xFF)
                    if (tempInt >= 0x20) {//大于0x20的才是要使用的数据
                        macAndVersion[1] += (data[i].toChar()).toString()
                    }
                }
                macs[pos] = macAndVersion[0]
                versions[pos] = macAndVersion[1]
                val text = application.getString(
                    R.string.mac_version,
                    macAndVersion[0],
                    macAndVersion[1]
                )
                sendToUI(CmdBean(text, 1), pos)//状态2：mac和版本
            } catch (e: Exception) {//如果字段有问题引起的异常，直接报失败
                e.printStackTrace()
                val cmdBean = application.getString(
                    R.string.mac_version_failed,
                    ByteUtils.byteToHex(data)
                )
                sendToUI(CmdBean(cmdBean , 0), pos)
                // A malformed 0x02 frame ends this port's test as failed.
                reportToServer(pos, false)
            }

        } else if (data.size > 3 && data[2].toInt() == 0x03) { //各阶段的文字提示,下载固件
            when {
                data[3] == 0x00.toByte() -> sendToUI(CmdBean(STR_START_DOWNLOAD_FIREWARE, 2), pos)                    //状态3：下载固件开始文件
                data[3] == 0x01.toByte() -> {//状态3：下载百分比进度
                    // Progress needs bytes 4..7, so shorter frames are ignored.
                    if (data.size < 8)
                        return

                    val unsignedData = IntArray(data.size) { 0x100 }

                    // Copies every byte as an unsigned value 0..255, overwriting the 0x100 fill.
                    for (i in unsignedData.indices) {
                        unsignedData[i] = data[i].toInt().and(0xFF)
                    }
                    // Bytes 4..7 form a little-endian 32-bit count, since 16*16 is 256, 16^4 is
                    // 65536 and 16^6 is 16777216. Example: 0x10 0x27 0x00 0x00 gives 10000, and
                    // with fileSize 40000 the text shows 25.
                    val downloadedBytes = (unsignedData[7] * 16 * 16 * 16 * 16 * 16 * 16 + unsignedData[6] * 16 * 16 * 16 * 16 + unsignedData[5] * 16 * 16).toLong() + unsignedData[4]
                    downloadStateBeans[pos].content = application.getString(R.string.download_fireware_progress, ((downloadedBytes / (fileSize * 1.0) * 100).toInt().toString()))
                    Logger.d(downloadedBytes)
                    Logger.d(((downloadedBytes / (fileSize * 1.0) * 100).toInt()))
                    if (downloadedBytes == fileSize.toLong()) {
                        sendToUI(downloadStateBeans[pos], pos)
                    } else {
                        sendToUI(downloadStateBeans[pos], pos)
                    }
                }
                data[3] == 0x02.toByte() -> {                   //状态4：下载固件结束
                    sendToUI(CmdBean(STR_DOWNLOAD_FINISHED, 1), pos)
                    // Download finished starts the retry loop on the next main-looper turn, and it
                    // keeps writing the test command until stopHandler runs.
                    handlers[pos].post(runnables[pos])

                }
                data[3] == 0x03.toByte() -> {
                    sendToUI(CmdBean(STR_DOWNLOAD_FAILED, 0), pos)
                    reportToServer(pos, false)
                }
                else -> {
                }
            }
        } else if (data.size > 3 && data[2].toInt() == 0x05) { //状态5：连接路由器
            when {
                // Router sub-codes: 0x00 started, 0x01 connected, 0x02 failed and reported. Other
                // values are ignored.
                data[3] == 0x00.toByte() -> sendToUI(CmdBean(STR_LINK_ROUTER_START, 2), pos)
                data[3] == 0x01.toByte() -> sendToUI(CmdBean(STR_LINK_ROUTER_SUCCESS, 1), pos)
                data[3] == 0x02.toByte() -> {
                    sendToUI(CmdBean(STR_LINK_ROUTER_FAILED, 0), pos)
                    reportToServer(pos, false)
                }
                else -> {
                }
            }
        } else if (data.size > 3 && data[2].toInt() == 0x06) { //连接服务器后，开始数据交互，状态7：数据测试
            when {
                data[3] == 0x00.toByte() -> sendToUI(CmdBean(STR_LINK_SERVER, 2), pos)
                data[3] == 0x01.toByte() -> sendToUI(CmdBean(STR_LINK_SERVER_SUCCESS_START_DATATEST, 1), pos)
                data[3] == 0x02.toByte() -> {
                    sendToUI(CmdBean(STR_LINK_SERVER_FAILED, 0), pos)
                    reportToServer(pos, false)
                }
                data[3] == 0x03.toByte() -> {
                    sendToUI(CmdBean(STR_DATATEST_SUCCESS, 1), pos)
                    //send url and md5 start upgrade
                    sendToUI(CmdBean(application.getString(R.string.start_ota, fileSize.toString()), 1), pos)//状态8：固件升级
                    // The OTA frame goes back on the serial that delivered this frame. It is built
                    // from url, md5 and fileSize, so requireFireware must have succeeded first for
                    // it to carry real values.
                    serial.write(otaUpdate(url, md5, fileSize))

                }
                data[3] == 0x04.toByte() -> {
                    sendToUI(CmdBean(STR_DATATEST_FAILED + "  " + STR_DATATEST_TIMEOUT, 0), pos)
                    reportToServer(pos, false)
                }
                data[3] == 0x05.toByte() -> {
                    sendToUI(CmdBean(STR_DATATEST_FAILED + "  " + STR_DATATEST_FLOW_RUNOUT, 0), pos)
                    reportToServer(pos, false)
                }
                else -> {
                }
            }
        } else if (data.size > 3 && data[2].toInt() == 0x07) { //4G模块和sim卡检测

            //将模组类型和iccid取出显示
            val simCardType = StringBuilder()
            // data[3], read unsigned, is the module-type length, and the type bytes run from 4 to
            // len+3. One byte is skipped, and the ICCID runs from len+5 to the second-to-last
            // byte, keeping only bytes of 32 or more. Example: len 4 gives the type at 4..7 and
            // the ICCID from 9.
            for (i in 4..(data[3].toInt().and(0xFF) + 3)) {
                simCardType.append(data[i].toChar())
            }

            val iccid = StringBuilder()
            for (i in (data[3].toInt().and(0xFF) + 5)..(data.size - 2)) {
                val value = data[i].toInt().and(0xFF)
                if (value >= 32) {
                    iccid.append(data[i].toChar())
                }
            }
            iccids[pos] = iccid.toString()
            sendToUI(CmdBean("模块类型:$simCardType", 1), pos)//状态6：sim卡和iccid
            sendToUI(CmdBean("ICCID:$iccid", 1), pos)//状态6：sim卡和iccid
        } else if (data.size > 3 && data[2].toInt() == 0x08) { //信息检测
            val mcc = StringBuilder()
            val mnc = StringBuilder()
            val lac = StringBuilder()
            val cl = StringBuilder()

            // MCC and MNC are big-endian 16-bit values from bytes 4-5 and 6-7; for example 0x01
            // 0x2C gives 300. An MNC outside 0..3 leaves mnc empty, so the line ends with an empty
            // MNC.
            mcc.append(data[4].toInt().and(0xff) * 16 * 16 + data[5].toInt().and(0xff))
            val mncValue = data[6].toInt().and(0xff) * 16 * 16 + data[7].toInt().and(0xff)
            when (mncValue) {
                0, 2 -> mnc.append("$mncValue 移动")
                1 -> mnc.append("$mncValue 联通")
                3 -> mnc.append("$mncValue 电信")
            }
            // LAC is shown as hex of bytes 8-9 and CL as hex of bytes 10-12, so these reads assume
            // at least 13 bytes.
            lac.append(ByteUtils.byteToHex(byteArrayOf(data[8], data[9])))
            cl.append(ByteUtils.byteToHex(byteArrayOf(data[10], data[11], data[12])))

            sendToUI(CmdBean("MCC:$mcc MNC:$mnc", 1), pos)//状态7：MNC
            sendToUI(CmdBean("LAC:$lac CL:$cl", 1), pos)//状态7：LAC CL
        } else if (data.size > 3 && data[2].toInt() == 0x09) { //ota升级后检测板子返回固件版本

            var mac: String = ""
            var version: String = ""
            var author: String = ""
            var baundrate: String = ""
            var ssid: String = ""
            var pwd: String = ""
            var address: String = ""

            // 每个字段前一个字节为该字段的长度
            try {
                // Seven length-prefixed fields sit in a row. Each length byte comes right after
                // the previous field, so each length index is the previous length index plus one
                // plus that length. Example: MAC length 2 at index 3 puts the MAC at 4..5, the
                // version length at 6 and the version from 7.
                mac = String(data, 4, data[3].toInt(), Charsets.UTF_8)
                Logger.d(mac)
                val verLengthIndex = data[3] + 4
                version = String(data, verLengthIndex + 1, data[verLengthIndex].toInt(), Charsets.UTF_8)
                Logger.d("ver:$version")
                val authorLengthIndex = verLengthIndex + 1 + data[verLengthIndex]
                author = String(data, authorLengthIndex + 1, data[authorLengthIndex].toInt(), Charsets.UTF_8)
                Logger.d("author:$author")
                val baundrateLengthIndex = authorLengthIndex + 1 + data[authorLengthIndex]
                baundrate = String(data, baundrateLengthIndex + 1, data[baundrateLengthIndex].toInt(), Charsets.UTF_8)
                Logger.d("baundrate:$baundrate")
                val ssidLengthIndex = baundrateLengthIndex + 1 + data[baundrateLengthIndex]
                ssid = String(data, ssidLengthIndex + 1, data[ssidLengthIndex].toInt(), Charsets.UTF_8)
                Logger.d("ssid:$ssid")
                val pwdLengthIndex = ssidLengthIndex + 1 + data[ssidLengthIndex]
                pwd = String(data, pwdLengthIndex + 1, data[pwdLengthIndex].toInt(), Charsets.UTF_8)
                val addressLengthIndex = pwdLengthIndex + 1 + data[pwdLengthIndex]
                address = String(data, addressLengthIndex + 1, data[addressLengthIndex].toInt(), Charsets.UTF_8)
            } catch (thr: Throwable) {//字段有问题，直接报失败
                thr.printStackTrace()
                stopHandler(pos)
                sendToUI(CmdBean(application.getString(R.string.mac_version_failed, ByteUtils.byteToHex(data)), 0), pos)
                reportToServer(pos, false)
                return
            }
            Logger.d("${mac + "," + version + "," + author + "," + baundrate + ",," + ssid + "," + address}")

            sendToUI(CmdBean(STR_OTA_SUCCESS, 1), pos)

            // Success stops the retry loop, then replaces this port's property list with seven
            // entries and reports success. The report's own mac and version fields still come from
            // the 0x02 frame, not from the values parsed here.
            stopHandler(pos)
            autoPros[pos].clear()
            autoPros[pos].add(DtuResultUpProps().apply {
                code = "mac"
                value = mac
            })
            autoPros[pos].add(DtuResultUpProps().apply {
                code = "ver"
                value = version
            })
            autoPros[pos].add(DtuResultUpProps().apply {
                code = "author"
                value = author
            })
            autoPros[pos].add(DtuResultUpProps().apply {
                code = "baundrate"
                value = baundrate
            })
            autoPros[pos].add(DtuResultUpProps().apply {
                code = "ssid"
                value = ssid
            })
            autoPros[pos].add(DtuResultUpProps().apply {
                code = "pwd"
                value = pwd
            })
            autoPros[pos].add(DtuResultUpProps().apply {
                code = "address"
                value = address
            })

            reportToServer(pos)

        } else if (data.size > 3 && data[2].toInt() == 0x0A && data[3].toInt() == 0x01) { //sendServerCode
            // The server-code acknowledgement also ends the test with a success report.
            sendToUI(CmdBean(STR_SEND_SERVER_CODE_SUCCESS, 1), pos)//状态7：服务器编码
            reportToServer(pos)
        }

        // Checked after the chain and independent of it. The return only skips the 0x0f and 0x0e
        // checks, which cannot match a 0x0d frame anyway.
        if (data.size > 3 && data[2].toInt() == 0x0d) {
            if (data[3].toInt() == 0x01) {
                sendToUI(CmdBean("SIM卡状态正常", 1), pos)//状态11：SIM卡查询结果
            } else
                sendToUI(CmdBean("SIM卡无法读取，请重试", 0), pos)//状态11：SIM卡查询结果
            return
        }

        if (data.size > 3 && data[2].toInt() == 0x0f) {
            // data[3] is shown as an unsigned value 0..255.
            sendToUI(CmdBean("信号强度:${data[3].toInt().and(0xFF)}", 1), pos)//信号强度
        }

        if (data.size > 3 && data[2].toInt() == 0x0e && data[3].toInt() == 0x00) {
            sendToUI(CmdBean("$STR_COMM_FAILED $STR_DATATEST_FLOW_RUNOUT", 0), pos)//通信失败
        }


    }

    /**
     * 校验
     */
    private fun getXorByte(data: ByteArray?): Byte {
        // XORs data[0] through data[size-2] and leaves out the last byte, which is the slot the
        // result goes into. Example: 0x55 0x05 0x03 0x00 gives 0x55^0x05^0x03 = 0x53. A null array
        // or one shorter than 2 gives 0.
        if (data != null && data.size > 1) {
            var tempB = data[0]
            for (i in 1 until data.size - 1) {
                tempB = (data[i] xor tempB)
            }
            return tempB
        }
        return 0
    }

    /**
     * ota协议组帧
     */
    private fun otaUpdate(url: String, md5: String, fileSize: Int): ByteArray {

        // Frame layout: head 0x55, total length, type 0x03, url length, url bytes, 4 size bytes,
        // md5 length, md5 bytes, XOR byte.
        val toData = ByteArray(1 + 1 + 1 + 1 + url.length + 4 + 1 + md5.length + 1)

        toData[0] = 0x55.toByte() //frame head
        // The length byte counts the whole frame, head and checksum included; for example a
        // 10-char url and a 32-char md5 give 52.
        toData[1] = (1 + 1 + 1 + 1 + url.length + 4 + 1 + md5.length + 1).toByte() //frame length: it's the length of all  frameData

        toData[2] = 0x03 //frame type

        toData[3] = url.length.toByte() //url length字段

        val tempUrl = url.toCharArray()
        tempUrl.indices.forEach {//url
            // Each char is narrowed to its low 8 bits, so url and md5 go out as one byte per
            // character.
            toData[4 + it] = tempUrl[it].toByte()
        }

        // Pads the binary string to 32 digits so it can be cut into four 8-bit groups, sent
        // big-endian. Example: 70000 is 0x00011170, which gives bytes 00 01 11 70.
        var fileSizeStr = Integer.toBinaryString(fileSize)
        var coverLength = 32 - fileSizeStr.length
        if (fileSizeStr.length < 32) {
            for (j in 0 until coverLength) {
                fileSizeStr = "0$fileSizeStr"
            }
        }

        Logger.d(tempUrl.size)

        // Each group is parsed as a Short because an 8-digit group can reach 255, which is above
        // Byte's range, and is then narrowed.
        toData[4 + tempUrl.size] = fileSizeStr.substring(0, 8).toShort(2).toByte()
        toData[4 + tempUrl.size + 1] = fileSizeStr.substring(8, 16).toShort(2).toByte()
        toData[4 + tempUrl.size + 2] = fileSizeStr.substring(16, 24).toShort(2).toByte()
        toData[4 + tempUrl.size + 3] = fileSizeStr.substring(24, 32).toShort(2).toByte()

        toData[4 + tempUrl.size + 4] = md5.length.toByte()//md5 length

        val tempMd5 = md5.toCharArray()
        tempMd5.indices.forEach {//byte md5
            // Counts back from the end: size-1-md5.length equals 4+url.length+5, the byte right
            // after the md5 length.
            toData[toData.size - 1 - md5.length + it] = tempMd5[it].toByte()
        }

        // Written last, because the checksum covers every byte before it.
        toData[toData.size - 1] = getXorByte(toData)

        return toData
    }

    internal fun sendToUI(cmdBean: CmdBean, pos: Int) {
        // Setting LiveData.value must happen on the main thread. viewModelScope runs on
        // Dispatchers.Main.immediate, so callers on other threads still get the assignment done
        // there.
        viewModelScope.launch(SendToUIExceptionHandler())
        { msgBeans[pos].value = cmdBean }
    }

    private fun sendToUI(status: Int, pos: Int) {
        // Same main-thread hop as the text overload, but for the icon value.
        viewModelScope.launch(SendToUIExceptionHandler())
        { statusBeans[pos].value = status }
    }

    override fun onCleared() {
        super.onCleared()

        // Unregisters each receiver and cancels any pending retry, so no runnable writes to a
        // serial after the view model is cleared.
        for (i in 0..3) {
            checkSerials[i]?.serial?.unRegister(receivers[i])
            stopHandler(i)
        }
    }

    private fun stopHandler(pos: Int) {
        // Removes every pending callback on this port's handler, which cancels the retry loop.
        // Resetting the counter makes the next loop start at the first write.
        handlers[pos].removeCallbacksAndMessages(null)
        currentCounts[pos] = 1
    }

    /**
     *上报服务器
     */
    internal fun reportToServer(pos: Int, dtuCheckResult: Boolean = true) {
        // Reads the port's collected state when the coroutine runs. dtuCheckResult defaults to
        // true, and every failure path in parse passes false.
        viewModelScope.launch(ReportToServerExceptionHandler(this, pos)) {

            val dtuResultUpParam = DtuResultUpParam(
                macs[pos],
                dtuCheckResult,
                versions[pos],
                getPadCode(),
                autoPros[pos],
                iccids[pos]
            )
            // The icon is set only after the report succeeds; a failed report shows its failure
            // and leaves the icon unchanged.
            deviceBuz.reportDtuResult(dtuResultUpParam)
            // On success the text shows the report went through, and the icon then follows the
            // check result rather than the report.
            sendToUI(CmdBean(REPORT_SUCCESS, 1), pos)
            if (dtuCheckResult) {
                sendToUI(1, pos)
            } else {
                sendToUI(0, pos)
            }
        }
    }

}
