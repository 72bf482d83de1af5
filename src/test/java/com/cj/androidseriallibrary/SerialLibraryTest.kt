package com.cj.androidseriallibrary

import com.cj.androidseriallibrary.business.InputQueueWriteSerial
import com.cj.androidseriallibrary.business.InputSerial
import com.pelralia.lunarnewpad.testing.PtyPorts
import com.pelralia.lunarnewpad.testing.bytes
import com.pelralia.lunarnewpad.testing.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

/** The serial library on /dev/ttyS1, a socat pseudo-terminal whose far end the test plays. */
class SerialLibraryTest {

    private val ports = PtyPorts(1)
    private val closers = mutableListOf<() -> Unit>()
    private val frames = CopyOnWriteArrayList<String>()
    private val collect = IReceiver { frames.add(hex(it)) }

    @After
    fun closeAll() {
        closers.forEach { it() }
        ports.close()
    }

    private fun hex(b: ByteArray) = SerialDataSource.byteToHex(b)
    /** What the app writes to the far end, gathered until it has n bytes. */
    private fun farEndGets(n: Int): String {
        val got = StringBuilder()
        waitFor { got.append(hex(ports.received(1))).length >= 2 * n }
        return got.toString()
    }

    private fun open(parser: IDataParser) = Serial.Builder().path("/dev/ttyS1").baundRate(9600)
        .dataParser(parser).build().also { it.open(); closers += { it.close() } }

    @Test
    fun inputSerialWritesAndDeliversChunksUntilUnregistered() {
        val serial = InputSerial().serial
        serial.write(bytes("ee")) // before open: ignored
        serial.open()
        closers += { serial.close() }
        serial.write(bytes("0102"))
        assertEquals("0102", farEndGets(2))

        val stays = CopyOnWriteArrayList<String>()
        serial.register(collect)
        serial.register { stays.add(hex(it)) }
        ports.write(1, bytes("0a0b"))
        waitFor { frames == listOf("0a0b") }
        serial.unRegister(collect)
        ports.write(1, bytes("0c"))
        waitFor { stays.lastOrNull() == "0c" }
        assertEquals(listOf("0a0b"), frames)
    }

    @Test
    fun queueSerialDropsWritesBeforeOpenKeepsOrderAndPaces() {
        val queue = InputQueueWriteSerial().queueSerial
        queue.write(bytes("ee")) // before open: dropped
        queue.close() // before open: no error
        queue.open()
        closers += { queue.close() }
        val start = System.currentTimeMillis()
        listOf("01", "02", "03").forEach { queue.write(bytes(it)) }
        assertEquals("010203", farEndGets(3))
        assertTrue(System.currentTimeMillis() - start >= 400) // 200 ms after each packet

        queue.register(collect)
        ports.write(1, bytes("0a"))
        waitFor { frames == listOf("0a") }
    }

    @Test
    fun dataSourceCarriesLeftoverAndDropsItAt1024Bytes() {
        val sources = CopyOnWriteArrayList<String>()
        // Frames of four bytes; the unfinished tail is handed back, all of it when it starts with 09.
        open { src, ds ->
            sources.add(hex(src))
            if (src[0] == 9.toByte()) return@open src
            val whole = src.size / 4 * 4
            (0 until whole step 4).forEach { ds.sendResult(src.copyOfRange(it, it + 4)) }
            src.copyOfRange(whole, src.size)
        }.register(collect)
        ports.write(1, bytes("0102"))
        waitFor { sources.isNotEmpty() }
        ports.write(1, bytes("03040506"))
        waitFor { frames.isNotEmpty() }
        ports.write(1, bytes("0708"))
        waitFor { frames.size == 2 }
        assertEquals(listOf("01020304", "05060708"), frames)

        // A tail of 1024 bytes or more is dropped before the next read is added.
        ports.write(1, ByteArray(1024) { 9 })
        waitFor { sources.last().length == 2048 }
        ports.write(1, bytes("01"))
        waitFor { sources.last().length != 2048 }
        assertEquals("01", sources.last())
    }

    @Test
    fun normalParserSendsWholeFramesAndKeepsAnUnfinishedOne() {
        val reads = CopyOnWriteArrayList<String>()
        val parser = NormalParser(0xAA, 0xBB)
        open { src, ds -> reads.add(hex(src)); parser.parse(src, ds) }.register(collect)
        ports.write(1, bytes("00aabb050102aabb03")) // noise, two whole frames
        waitFor { frames.size == 2 }
        ports.write(1, bytes("aabb0501")) // first part of a frame: kept
        waitFor { reads.last() == "aabb0501" }
        ports.write(1, bytes("02aabc03aa")) // the rest of it, a wrong second flag, a split head
        waitFor { frames.size == 3 }
        ports.write(1, bytes("bb04ff"))
        waitFor { frames.size == 4 }
        assertEquals(listOf("aabb050102", "aabb03", "aabb050102", "aabb04ff"), frames)
    }

    @Test
    fun reopeningEndsTheOldReceiveThread() {
        val parsing = CountDownLatch(1)
        val release = CountDownLatch(1)
        var first: Thread? = null
        val serial = open { src, _ ->
            if (first == null) { // waits without taking the interrupt that close() sends
                first = Thread.currentThread(); parsing.countDown()
                while (release.count > 0) Thread.yield()
            }
            null
        }
        ports.write(1, bytes("01"))
        parsing.await()
        serial.close() // closed and reopened while the old thread is still busy with its read
        serial.open()
        release.countDown()
        waitFor { !first!!.isAlive }
    }
}
