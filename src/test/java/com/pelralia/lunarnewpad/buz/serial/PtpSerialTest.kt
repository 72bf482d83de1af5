/*
 * Checks the serial layer against four pseudo-terminal ports. PtpSerialManager.createSerials opens
 * one PtpSerial per port, and a failed reopen keeps the shared slot list with that slot left null.
 * The second test reaches a single PtpSerial's frame parser by reflection and feeds it chosen
 * chunks, while a receiver records each frame passed on as hex.
 */
package com.pelralia.lunarnewpad.buz.serial

import com.cj.androidseriallibrary.IDataParser
import com.cj.androidseriallibrary.IReceiver
import com.cj.androidseriallibrary.Serial
import com.cj.androidseriallibrary.SerialDataSource
import com.pelralia.lunarnewpad.testing.PtyPorts
import com.pelralia.lunarnewpad.testing.bytes
import com.pelralia.lunarnewpad.testing.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

/** The four DTU ports (socat pseudo-terminals) and PtpSerial's 0x55 frame parser. */
class PtpSerialTest {

    private val ports = PtyPorts(4)
    private val frames = CopyOnWriteArrayList<String>()
    /**
     * The list is copy-on-write because waitFor reads it while serial threads may be adding to it.
     */
    private val collect = IReceiver { frames.add(SerialDataSource.byteToHex(it)) }

    @After
    fun closeAll() {
        // The manager keeps its slots between tests, so every open serial is closed before the
        // ports' directory is removed.
        PtpSerialManager.getPtpSerials().forEach { it?.close() }
        ports.close()
    }

    @Test
    fun createSerialsOpensFourPortsAndClosesTheEarlierOnes() {
        PtpSerialManager.createSerials(115200)
        val slots = PtpSerialManager.getPtpSerials()
        (1..4).forEach { n ->
            slots[n - 1]!!.serial.write(byteArrayOf(n.toByte()))
            // Slot n-1 writes to port n, and received clears the buffer, so each check sees only
            // this one byte.
            waitFor { ports.received(n).contentEquals(byteArrayOf(n.toByte())) }
        }
        val old = slots[0]!!.serial
        old.register(collect)
        ports.write(1, bytes("5504")) // a frame split across two writes
        // The pause lets 55 04 arrive as its own read, so the parser must keep it and join it with
        // 01 aa.
        Thread.sleep(50)
        ports.write(1, bytes("01aa"))
        waitFor { frames == listOf("550401aa") }

        // With the link removed, opening port 4 throws, but slots 1 to 3 are still closed and
        // replaced in the same list object.
        File(ports.dir, "ttyS4").delete() // port 4 gone: its slot stays null, the others reopen
        assertThrows(IOException::class.java) { PtpSerialManager.createSerials(115200) }
        assertSame(slots, PtpSerialManager.getPtpSerials())
        assertNull(slots[3])
        assertNotSame(old, slots[0]!!.serial)
        val fresh = CopyOnWriteArrayList<String>()
        slots[0]!!.serial.register { fresh.add(SerialDataSource.byteToHex(it)) }
        ports.write(1, bytes("550302"))
        waitFor { fresh == listOf("550302") }
        // The replaced serial's receiver got nothing from the new frame.
        assertEquals(listOf("550401aa"), frames)
    }

    @Test(timeout = 5000)
    fun parserSendsWholeFramesKeepsUnfinishedOneAndDropsBadData() {
        val serial = PtpSerial(9600, 0).serial
        val ds = Serial::class.java.getDeclaredField("dataSource")
            .apply { isAccessible = true }.get(serial) as SerialDataSource
        val parser = SerialDataSource::class.java.getDeclaredField("dataParser")
            .apply { isAccessible = true }.get(ds) as IDataParser
        serial.register(collect)
        // parse returns what it keeps for the next read, or null, and whole frames go to the
        // registered receivers.
        fun parse(hex: String) = parser.parse(bytes(hex), ds)?.let { SerialDataSource.byteToHex(it) }

        assertNull(parse("00550401aa")) // noise, one frame
        assertNull(parse("55030255040310")) // two frames in one read
        assertEquals("550501", parse("550501")) // unfinished: kept for the next read
        // The length byte counts the whole frame, so 55 05 10 01 02 is five bytes and is dropped
        // for its 0x10. The last byte is not held to this limit, as aa and 10 in accepted frames
        // show.
        assertNull(parse("5505100102")) // data byte > 0x0F
        assertNull(parse("550410")) // the same in an unfinished frame
        // After 55 00 the parser resumes at the next 0x55 and finds 55 03 01.
        assertNull(parse("5500550301")) // a zero length is no frame
        assertEquals(listOf("550401aa", "550302", "55040310", "550301"), frames)
    }
}
