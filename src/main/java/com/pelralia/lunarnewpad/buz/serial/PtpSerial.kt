/*
 * Opens a serial port through the library's Serial builder and splits incoming bytes into frames.
 * A frame starts with 0x55, and its second byte gives the whole frame length, head included. Each
 * complete frame goes to SerialDataSource.sendResult, and close shuts the port.
 */
package com.pelralia.lunarnewpad.buz.serial

import com.cj.androidseriallibrary.IDataParser
import com.cj.androidseriallibrary.Serial
import com.cj.androidseriallibrary.SerialDataSource
import com.cj.base.utils.ByteUtils
import com.orhanobut.logger.Logger
import java.io.IOException

class PtpSerial(baundrate: Int, pos: Int) {

    val serial: Serial

    init {
        // pos is zero-based against the device names, so pos 0 opens /dev/ttyS1.
        Logger.d("/dev/ttyS${pos + 1}")
        Logger.d(baundrate)
        serial = Serial.Builder().baundRate(baundrate).path("/dev/ttyS${pos + 1}")
            .dataParser(object :
                IDataParser {
                override fun parse(source: ByteArray, dataSource: SerialDataSource): ByteArray? {
                    Logger.d(ByteUtils.byteToHex(source))
                    var i = 0
                    while (true) {
                        try {
                            if (i >= source.size) {
                                // Reaching the end with no partial frame pending returns null, so
                                // no bytes are carried over.
                                return null
                            }
                            // A zero length byte is no frame head, since the index could not advance.
                            if (source[i] == 0x55.toByte() && (i + 1 >= source.size || source[i + 1] != 0.toByte())) {
                                // 不完整包：返回剩余数据等待拼接
                                if (i + 1 >= source.size
                                    || (source[i + 1].toInt() and 0xff) + i - 1 >= source.size
                                ) {
                                    // The head and length are present but the frame runs past the
                                    // buffer. If the third byte is already here and above 0x0F,
                                    // the whole buffer is dropped; otherwise the bytes from the
                                    // head onward are returned.
                                    if (i + 2 < source.size && (source[i + 2].toInt() and 0xff) > 0x0F) { // Data 错误
                                        return null
                                    }
                                    return source.copyOfRange(i, source.size)
                                }
                                // 完整 包
                                val target = source.copyOfRange(i, (source[i + 1].toInt() and 0xff) + i)
                                // A bad third byte returns null at once, which also discards any
                                // later frames still in this buffer.
                                if (target.size >= 3 && (target[2].toInt() and 0xff) > 0x0F) { // Data 错误
                                    return null
                                }
                                dataSource.sendResult(target)
                                // Jumps to the frame's last byte so the i++ below lands just after
                                // it. For example, 55 04 01 AA 55 at i=0 sends a four-byte frame,
                                // resumes at index 4, and returns the lone 55 as a partial frame.
                                i = (source[i + 1].toInt() and 0xff) + i - 1
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return null
                        }
                        i++
                    }
                }
            }).build()
    }

    @Throws(IOException::class)
    fun close() {
        serial.close()
    }
}
