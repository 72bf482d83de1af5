package com.pelralia.lunarnewpad.buz.serial

import java.io.IOException

/**
 * The tablet's four DTU ports, /dev/ttyS1..ttyS4 at index 0..3.
 */
object PtpSerialManager {

    /**
     * Always the same array: the DTU view models keep it, so they see the ports made later. A slot
     * is null until createSerials has made its port.
     */
    private val ptpSerials = arrayOfNulls<PtpSerial>(4)

    fun getPtpSerials(): Array<PtpSerial?> = ptpSerials

    /**
     * Closes the ports made before, then makes and opens the four at baudRate. A port that fails to
     * open stays null and the others still open; the first failure is thrown after all four tried.
     */
    @Throws(IOException::class)
    @Synchronized
    fun createSerials(baudRate: Int) {
        for (i in ptpSerials.indices) {
            try {
                ptpSerials[i]?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            ptpSerials[i] = null
        }
        var failure: Exception? = null
        for (i in ptpSerials.indices) {
            try {
                val ptpSerial = PtpSerial(baudRate, i)
                ptpSerial.serial.open()
                ptpSerials[i] = ptpSerial
            } catch (e: Exception) {
                if (failure == null) failure = e
            }
        }
        failure?.let { throw it }
    }
}
