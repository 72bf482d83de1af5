package com.pelralia.lunarnewpad.testing

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.file.Files

/**
 * Test helper: pseudo-terminal pairs made with socat in place of /dev/ttyS1..ttySn. The app's side
 * is DIR/ttySn (the SerialPort stand-in opens it when `serial.dir` is DIR); the test plays the
 * board on DIR/peerN: write(n, bytes) sends to the app, received(n) gives what the app wrote.
 */
class PtyPorts(count: Int = 4) : Closeable {

    val dir: File = Files.createTempDirectory("pty").toFile()

    private val socats = (1..count).map {
        ProcessBuilder("socat", "pty,link=$dir/ttyS$it,raw,echo=0", "pty,link=$dir/peer$it,raw,echo=0")
            .redirectErrorStream(true).start()
    }
    private val buffers = (1..count).map { ByteArrayOutputStream() }
    private val outs: List<FileOutputStream>

    init {
        val deadline = System.currentTimeMillis() + 10_000
        while ((1..count).any { !File(dir, "peer$it").exists() || !File(dir, "ttyS$it").exists() }) {
            check(System.currentTimeMillis() < deadline) { "socat made no pseudo-terminals" }
            Thread.sleep(20)
        }
        System.setProperty("serial.dir", dir.path)
        outs = (1..count).map { FileOutputStream(File(dir, "peer$it")) }
        (1..count).forEach { n ->
            val input = FileInputStream(File(dir, "peer$n"))
            Thread {
                val buf = ByteArray(1024)
                try {
                    while (true) {
                        val r = input.read(buf)
                        if (r < 0) break
                        synchronized(buffers[n - 1]) { buffers[n - 1].write(buf, 0, r) }
                    }
                } catch (e: Exception) {
                }
            }.apply { isDaemon = true }.start()
        }
    }

    /** Sends bytes from the board on port n (1..count) to the app. */
    fun write(n: Int, bytes: ByteArray) {
        outs[n - 1].write(bytes)
        outs[n - 1].flush()
    }

    /** What the app has written to port n so far; clears it. */
    fun received(n: Int): ByteArray = synchronized(buffers[n - 1]) {
        buffers[n - 1].toByteArray().also { buffers[n - 1].reset() }
    }

    override fun close() {
        socats.forEach { it.destroy() }
        System.clearProperty("serial.dir")
        dir.deleteRecursively()
    }
}
