/*
 * Runs a test sequence on up to four serial-connected devices at once, with a port index 0 to 3
 * picking the slot in every per-port array. Frames arrive through the receivers registered in
 * startListener and go to parse, which switches on the command byte at index 2. parse may answer
 * on the same serial, post progress to LiveData and finally call reportToServer. requireFireware
 * must finish before any device reaches the data-test-success step, because that step builds the
 * OTA frame from url, md5 and fileSize. After a download-finished frame, a per-port runnable polls
 * the device until a type 1 or type 9 frame stops it.
 */
package com.pelralia.lunarnewpad.vm

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.app.getPadCode
import com.pelralia.lunarnewpad.app.handleError
import com.pelralia.lunarnewpad.bean.CmdBean
import com.pelralia.lunarnewpad.bean.DtuResultUpParam
import com.pelralia.lunarnewpad.bean.DtuResultUpProps
import com.pelralia.lunarnewpad.buz.DeviceBuz
import com.pelralia.lunarnewpad.buz.serial.PtpSerialManager
import com.cj.androidseriallibrary.IReceiver
import com.cj.androidseriallibrary.Serial
import com.cj.base.base.CBaseViewModel
import com.cj.base.http.ApiException
import com.cj.base.utils.ByteUtils
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DtuWifiVM : CBaseViewModel() {

    @Inject
    lateinit var application: Application

    @Inject
    lateinit var deviceBuz: DeviceBuz

    /**
     * Must stay above the property initializers below: Kotlin runs initializers and init blocks in
     * source order, and the string fields read the lateinit application, which is only set by
     * bind.
     */
    init {
        getVmaComponent().bind(this)
    }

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
    private val STR_LINK_SERVER_SUCCESS_START_DATATEST = application.getString(R.string.link_success_start_datatest)
    private val STR_LINK_SERVER_FAILED = application.getString(R.string.link_server_failed)
    private val STR_DATATEST_SUCCESS = application.getString(R.string.data_test_success)
    private val STR_DATATEST_FAILED = application.getString(R.string.data_test_failed)
    private val STR_OTA_SUCCESS = application.getString(R.string.ota_success)
    private val STR_REPORT_SUCCESS = application.getString(R.string.report_success)
    private val STR_REPORT_FAILED = application.getString(R.string.report_failed)
    internal val STR_NO_RESPONSE = application.getString(R.string.no_response_after_ota)
    /**
     * Read once when the view model is built, so later changes in Hawk are not seen by this
     * instance; a missing key gives an empty string.
     */
    private val SSID = Hawk.get<String>("wifi_ssid") ?: ""
    private val PWD = Hawk.get<String>("wifi_pwd") ?: ""

    /**
     * Switches to Main before setting the value, because LiveData's value setter must run on the
     * main thread and parse can be reached from a serial callback.
     */
    internal fun sendToUI(cmdBean: CmdBean, pos:Int) {
        viewModelScope.launch(CoroutineExceptionHandler { _, throwable ->
            handleError(throwable)
        }) {
            withContext(Dispatchers.Main) {
                msgBeans[pos].value = cmdBean
            }
        }
    }
    /**
     * One reusable progress bean per port; parse rewrites its content on every progress frame and
     * posts the same instance each time.
     */
    private val downloadStateBeans: Array<CmdBean> by lazy {
        arrayOf(
            CmdBean(STR_DOWNLOADING, 2, true), CmdBean(STR_DOWNLOADING, 2, true),
            CmdBean(STR_DOWNLOADING, 2, true), CmdBean(STR_DOWNLOADING, 2, true)
        )
    }
    /**
     * Set by requireFireware; used as the divisor for download progress and written into the OTA
     * frame.
     */
    var fileSize = 0
    val msgBeans: Array<MutableLiveData<CmdBean>> by lazy { Array<MutableLiveData<CmdBean>>(4) { MutableLiveData<CmdBean>() } }
    /**
     * Per-port result flag: parse posts -1 on a reset frame, reportToServer posts 1 after a
     * passing report and 0 after a failing one.
     */
    val statusBeans: Array<MutableLiveData<Int>> by lazy { Array<MutableLiveData<Int>>(4) { MutableLiveData<Int>() } }
    private fun sendToUI(status: Int, pos: Int) {
        viewModelScope.launch(CoroutineExceptionHandler { _, throwable ->
            handleError(throwable)
        }) {
            withContext(Dispatchers.Main) {
                statusBeans[pos].value = status
            }
        }
    }

    /**
     * Byte 2 of a frame selects the step and byte 3 holds either a sub-status or the first field
     * length. pos selects the per-port state, and serial is the same port, so replies go back to
     * the device that sent the frame.
     */
    internal fun parse(data: ByteArray, serial: Serial, pos:Int) {
        Logger.d("${ByteUtils.byteToHex(data)}:$pos")
        // A type 1 frame starts a new run: polling stops and this port's MAC, version and report
        // properties are cleared, so nothing from a previous device is reported.
        if (data.size>=3 && data[2].toInt() == 1) {
            stopHandler(pos)
            macs[pos] = ""
            versions[pos] = ""
            autoPros[pos].clear()
            serial.write(byteArrayOf())
            sendToUI(-1, pos)
            sendToUI(CmdBean(STR_SERIAL_NOMAL, 1), pos)
        }
        else if (data.size > 3 && data[2].toInt() == 2) {
            // Type 2 layout: byte 3 is the MAC length, the MAC follows from index 4, one byte is
            // skipped, and the version runs up to but not including the last byte. Example: with
            // data[3] = 2 the MAC is bytes 4 and 5 and the version starts at byte 7.
            val macAndVersion = arrayOf("", "")
            Logger.d(data)
            try {
                // data[3] is a signed byte, so a value above 127 gives an empty range; indices
                // past the end throw and end in the catch, which reports a failure.
                for (index in 4..3 + data[3]) {
                    macAndVersion[0] += data[index].toInt().toChar()
                }
                for (index in (5 + data[3])..(data.size - 2)) {
                    macAndVersion[1] += data[index].toInt().toChar()
                }
                macs[pos] = macAndVersion[0]
                versions[pos] = macAndVersion[1]
                sendToUI(CmdBean(application.getString(R.string.mac_version,macAndVersion[0],macAndVersion[1]), 1), pos)
            } catch (e: Exception) {
                e.printStackTrace()
                sendToUI(CmdBean(application.getString(R.string.mac_version_failed,ByteUtils.byteToHex(data)), 0), pos)
                reportToServer(pos, false)
            }
            serial.write(byteArrayOf())
        }
        else if (data.size > 3 && data[2].toInt() == 3) {
            if (data[3].toInt() == 0) {
                sendToUI(CmdBean(STR_START_DOWNLOAD_FIREWARE, 2), pos)
            }
            else if (data[3].toInt() == 1) {
                //下载中
                if (data.size < 8) {
                    return
                }
                // Bytes are signed in Kotlin, so each is lifted to 0..255 before the counter bytes
                // are combined.
                val unsignedData = data.map { if (it < 0) it.toInt() + 256 else it.toInt() }
                //已下载字节数，低字节在前
                val downloadedBytes =
                    ((unsignedData[7] * 0x100 * 0x100 * 0x100) + (unsignedData[6] * 0x100 * 0x100) + (unsignedData[5] * 16 * 16)).toLong() + unsignedData[4]
                // Bytes 4 to 7 are a little-endian count: 0x10, 0x27, 0, 0 gives 10000, and with
                // fileSize 20000 the text shows 50. If fileSize is 0 the Double division gives NaN
                // (shown as 0) or Infinity (shown as Int.MAX_VALUE).
                downloadStateBeans[pos].content = application.getString(R.string.download_fireware_progress, (downloadedBytes.toDouble() / (fileSize * 1.0) * 100).toInt().toString())
                Logger.d(downloadedBytes)
                Logger.d((downloadedBytes.toDouble() / (fileSize * 1.0) * 100).toInt())
                if (downloadedBytes == fileSize.toLong()) {
                    sendToUI(downloadStateBeans[pos], pos)
                }
                else {
                    sendToUI(downloadStateBeans[pos], pos)
                }
            }
            else if (data[3].toInt() == 2) {
                sendToUI(CmdBean(STR_DOWNLOAD_FINISHED, 1), pos)
                // Starts this port's no-response polling at once; it repeats until stopHandler
                // removes it or REPEAT_COUNT is reached.
                handlers[pos].post(runnables[pos])
            }
            else if (data[3].toInt() == 3) {
                sendToUI(CmdBean(STR_DOWNLOAD_FAILED, 0), pos)
                reportToServer(pos, false)
            }
        }
        else if (data.size > 3 && data[2].toInt() == 4) {
            Logger.d("$SSID,***")
            // Reply layout: 0x55, total length, 4, SSID length, SSID bytes, password length,
            // password bytes, XOR. Example: SSID "ab" and password "xyz" give 11 bytes, with the
            // password length at index 6 and the checksum at index 10.
            val bytesSSID = SSID.toByteArray()
            val bytesPWD = PWD.toByteArray()

            val ssidLength = bytesSSID.size.toByte()
            val pwdLength = bytesPWD.size.toByte()
            val total = (bytesSSID.size + 6 + bytesPWD.size).toByte()

            val byteData = ByteArray(bytesSSID.size + 6 + bytesPWD.size)
            byteData[0] = 0x55.toByte()
            byteData[1] = total
            byteData[2] = 4.toByte()
            byteData[3] = ssidLength
            byteData[ssidLength + 3 + 1] = pwdLength
            for (i in 0 until ssidLength) {
                byteData[i + 4] = bytesSSID[i]
            }
            for (i in 0 until pwdLength) {
                byteData[i + 5 + ssidLength] = bytesPWD[i]
            }
            // The last slot was left empty so getXorByte, which skips the last byte, covers
            // everything before it.
            byteData[total - 1] = getXorByte(byteData)
            serial.write(byteData)
            sendToUI(CmdBean(STR_SEND_SSID_PWD, 2), pos)
        }
        else if (data.size > 3 && data[2].toInt() == 5) {
            //连接路由器
            if (data[3].toInt() == 0) {
                sendToUI(CmdBean(STR_LINK_ROUTER_START, 2), pos)
            }
            else if (data[3].toInt() == 1) {
                sendToUI(CmdBean(STR_LINK_ROUTER_SUCCESS, 1), pos)
            }
            else if (data[3].toInt() == 2) {
                sendToUI(CmdBean(STR_LINK_ROUTER_FAILED, 0), pos)
                reportToServer(pos, false)
            }
        }
        else if (data.size > 3 && data[2].toInt() == 6) {
            //连接服务器
            if (data[3].toInt() == 0) {
                sendToUI(CmdBean(STR_LINK_SERVER, 2), pos)
            }
            else if (data[3].toInt() == 1) {
                sendToUI(CmdBean(STR_LINK_SERVER_SUCCESS_START_DATATEST, 1), pos)
            }
            else if (data[3].toInt() == 2) {
                sendToUI(CmdBean(STR_LINK_SERVER_FAILED, 0), pos)
                reportToServer(pos, false)
            }
            else if (data[3].toInt() == 3) {
                sendToUI(CmdBean(STR_DATATEST_SUCCESS, 1), pos)
                sendToUI(CmdBean(application.getString(R.string.start_ota, fileSize.toString()), 1), pos)

                // Uses the url, md5 and fileSize stored by requireFireware; before that call
                // completes they are empty or zero.
                serial.write(otaUpdate(url, md5, fileSize))
            }
            else if (data[3].toInt() == 4) {
                sendToUI(CmdBean(STR_DATATEST_FAILED, 0), pos)
                reportToServer(pos, false)
            }
        }
        else if (data.size > 3 && data[2].toInt() == 9) {
            // Type 9 holds seven length-prefixed strings in a row: MAC, version, author, baud
            // rate, SSID, password, address. Any field that does not fit in the frame returns
            // early, so nothing is reported for a cut-off frame.
            val mac = readLengthPrefixed(data, 3) ?: return
            Logger.d(mac)

            val verLengthIndex = data[3] + 4
            val version = readLengthPrefixed(data, verLengthIndex) ?: return
            Logger.d("$version")

            // Each length byte sits one past the end of the previous field: lengthIndex + 1 +
            // length. Example: MAC length 6 at index 3 puts the version length at 10.
            val authorLengthIndex = verLengthIndex + 1 + data[verLengthIndex].toInt()
            val author = readLengthPrefixed(data, authorLengthIndex) ?: return
            Logger.d("author:$author")

            val baundrateLengthIndex = authorLengthIndex + 1 + data[authorLengthIndex].toInt()
            val baundrate = readLengthPrefixed(data, baundrateLengthIndex) ?: return
            Logger.d("baundrate:$baundrate")

            val ssidLengthIndex = baundrateLengthIndex + 1 + data[baundrateLengthIndex].toInt()
            val ssid = readLengthPrefixed(data, ssidLengthIndex) ?: return
            Logger.d("ssid:$ssid")

            val pwdLengthIndex = ssidLengthIndex + 1 + data[ssidLengthIndex].toInt()
            val pwd = readLengthPrefixed(data, pwdLengthIndex) ?: return

            val addressLengthIndex = pwdLengthIndex + 1 + data[pwdLengthIndex].toInt()
            val address = readLengthPrefixed(data, addressLengthIndex) ?: return

            Logger.d("$mac,$version,$author,$baundrate,,$ssid,***,$address")
            sendToUI(CmdBean(STR_OTA_SUCCESS, 1), pos)

            // A complete type 9 frame ends polling and replaces any earlier properties, so the
            // report carries only this frame's fields.
            stopHandler(pos)
            autoPros[pos].clear()
            val props0 = DtuResultUpProps()
            props0.code = "mac"
            props0.value = mac
            autoPros[pos].add(props0)

            val props1 = DtuResultUpProps()
            props1.code = "ver"
            props1.value = version
            autoPros[pos].add(props1)

            val props2 = DtuResultUpProps()
            props2.code = "author"
            props2.value = author
            autoPros[pos].add(props2)

            val props3 = DtuResultUpProps()
            props3.code = "baundrate"
            props3.value = baundrate
            autoPros[pos].add(props3)

            val props4 = DtuResultUpProps()
            props4.code = "ssid"
            props4.value = ssid
            autoPros[pos].add(props4)

            val props5 = DtuResultUpProps()
            props5.code = "pwd"
            props5.value = pwd
            autoPros[pos].add(props5)

            val props6 = DtuResultUpProps()
            props6.code = "address"
            props6.value = address
            autoPros[pos].add(props6)

            // dtuCheckResult defaults to true here, which leads reportToServer to post status 1 on
            // success.
            reportToServer(pos)
        }
    }

    internal val LUNAR_TEST_CMD = byteArrayOf()

    /**
     * Polling limit per port: with currentCounts starting at 1, the runnable runs 40 times at 1000
     * ms intervals before reporting no response.
     */
    internal val REPEAT_COUNT = 40
    internal val REPEAT_DELAY = 1000L
    var currentCounts = intArrayOf(1, 1, 1, 1)
    internal val handlers: Array<Handler> by lazy {
        // Falls back to the main looper when the thread building the array has no Looper, because
        // the no-argument Handler constructor needs one on the current thread.
        Array<Handler>(4) { if (Looper.myLooper() == null) Handler(Looper.getMainLooper()) else Handler() }
    }
    /**
     * Runnable i serves port i and shares handlers[i] and currentCounts[i], so stopHandler(i)
     * cancels only that port.
     */
    private val runnables: Array<Runnable> by lazy {
        arrayOf(NoResponseRunnable0(this), NoResponseRunnable1(this),
            NoResponseRunnable2(this), NoResponseRunnable3(this))
    }

    public var url = ""
    public var md5 = ""
    /**
     * Per-port report data read by reportToServer; parse fills macs and versions from type 2
     * frames and autoPros from type 9 frames.
     */
    public var macs = arrayOf("", "", "", "")
    public var versions = arrayOf("", "", "", "")
    public var autoPros = Array<ArrayList<DtuResultUpProps>>(4) { ArrayList<DtuResultUpProps>() }
    public val urlActionLiveData = MutableLiveData<Boolean>()
    /**
     * Stores the OTA parameters that parse needs later, then posts true; any failure posts false
     * through the exception handler.
     */
    fun requireFireware() {
        viewModelScope.launch(CoroutineExceptionHandler { _, throwable ->
            handleError(throwable)
            urlActionLiveData.value = false
        }) {
            val firewareResp = deviceBuz.getFirewareUrl()
            url = firewareResp.downloadUrl ?: ""
            md5 = firewareResp.md5 ?: ""
            fileSize = firewareResp.fileSize ?: 0
            urlActionLiveData.value = true
        }
    }

    /**
     * Reads a string whose byte length sits at lenIndex, or returns null if the index is out of
     * range, the signed length is negative, or the string would run past the end. Example: data[3]
     * = 2 followed by "AB" gives "AB".
     */
    private fun readLengthPrefixed(data: ByteArray, lenIndex: Int): String? {
        if (lenIndex < 0 || lenIndex >= data.size) return null
        val len = data[lenIndex].toInt()
        if (len < 0 || lenIndex + 1 + len > data.size) return null
        return String(data, lenIndex + 1, len, Charsets.UTF_8)
    }

    /**
     * 异或校验：从首字节异或到倒数第二个字节
     * @return Byte
     */
    private fun getXorByte(data: ByteArray?): Byte {
        // XORs from the first byte through the second-to-last and leaves out the checksum slot
        // itself. Example: 0x55, 0x03, 0x00 gives 0x56. Null input or one byte or fewer gives 0.
        data?:return 0.toByte()
        if (data.size<=1) return 0.toByte()
        var r = data[0]
        for (index in 1 until (data.size-1)) {
            r = r.toInt().xor(data[index].toInt()).toByte()
        }
        return r
    }

    /**
     * 发起远程OTA升级数据帧-OTA远程升级
     */
    private fun otaUpdate(
        url: String, //下载链接
        md5: String, //MD5哈希值
        fileSize: Int //文件大小（32位）
    ): ByteArray {
        // Pads to 32 binary digits so the four 8-digit slices below always exist; a negative
        // fileSize already has 32 digits.
        var binaryString = Integer.toBinaryString(fileSize)
        if(binaryString.length<32) {
            val tofix=32-binaryString.length
            for(index in 0 until tofix) {
                binaryString = "0$binaryString"
            }
        }
        Logger.d(url.length)
        // Layout: 0x55, total length, 3, URL length, URL, 4 size bytes, MD5 length, MD5, XOR,
        // which is 10 fixed bytes plus both strings.
        val totalData = ByteArray(10+url.length+md5.length)
        totalData[0]=0x55.toByte()
        totalData[1]=totalData.size.toByte()
        totalData[2]=3.toByte()
        totalData[3]=url.length.toByte()
        // Each char is cut to its low 8 bits, and the lengths count chars, so the frame matches
        // the strings only for single-byte characters.
        url.toCharArray().forEachIndexed { index, char ->
            totalData[index+4]=char.toByte()
        }
        // The size is big-endian, unlike the little-endian progress count in parse: 300 =
        // 0x0000012C is written as 00 00 01 2C.
        totalData[4+url.toCharArray().size]=binaryString.substring(0,8).toShort(2).toByte()
        totalData[5+url.toCharArray().size]=binaryString.substring(8,16).toShort(2).toByte()
        totalData[6+url.toCharArray().size]=binaryString.substring(16,24).toShort(2).toByte()
        totalData[7+url.toCharArray().size]=binaryString.substring(24,32).toShort(2).toByte()
        totalData[8+url.toCharArray().size]=md5.length.toByte()
        // The MD5 is placed so that it ends just before the checksum slot, right after its length
        // byte.
        md5.toCharArray().forEachIndexed { index, char ->
            totalData[totalData.size-1-md5.length+index]=char.toByte()
        }
        totalData[totalData.size-1]=getXorByte(totalData)
        return totalData
    }

    /**
     * Entries may be null for ports that are not present; every use here goes through a safe call,
     * except the receivers, which only run once registered.
     */
    internal val checkSerials = PtpSerialManager.getPtpSerials()

    //四个串口的回调
    private val receivers: Array<IReceiver> by lazy {
        arrayOf(SerialReceiver0(this), SerialReceiver1(this),
            SerialReceiver2(this), SerialReceiver3(this))
    }
    fun startListener() {
        for(index in 0..3) {
            // Ports with no serial are skipped, so their receivers are never called.
            checkSerials[index]?.serial?.register(receivers[index])
        }
    }

    override fun onCleared() {
        super.onCleared()
        for(index in 0..3) {
            // Unregisters the same receiver instances that startListener registered, so the serial
            // callbacks stop once the view model is cleared.
            checkSerials[index]?.serial?.unRegister(receivers[index])
        }
    }

    /**
     * Removes every pending callback on this port's handler and resets the counter, so a later
     * poll starts again from attempt 1.
     */
    private fun stopHandler(pos: Int) {
        handlers[pos].removeCallbacksAndMessages(null)
        currentCounts[pos] = 1
    }

    //上报检测结果，失败时dtuCheckResult传false
    internal fun reportToServer(pos: Int, dtuCheckResult: Boolean = true) {
        // Sends whatever macs, versions and autoPros hold for this port at call time. API errors
        // show their msg after the failure text, and other errors show their own message.
        viewModelScope.launch(CoroutineExceptionHandler { _, throwable ->
            when(throwable) {
                is ApiException -> {
                    sendToUI(CmdBean(STR_REPORT_FAILED + ":" + throwable.msg, 0), pos)
                }
                else -> {
                    sendToUI(CmdBean(throwable.message ?: STR_REPORT_FAILED, 0), pos)
                }
            }
        }) {
            deviceBuz.reportDtuResult(DtuResultUpParam(macs[pos], dtuCheckResult, versions[pos], getPadCode(), autoPros[pos]))
            sendToUI(CmdBean(STR_REPORT_SUCCESS, 1), pos)
            // The status is posted only after the report succeeds; a failed report leaves
            // statusBeans unchanged.
            if (dtuCheckResult) {
                sendToUI(1, pos)
            }
            else {
                sendToUI(0, pos)
            }
        }
    }
}
