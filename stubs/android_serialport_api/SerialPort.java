/*
 * STAND-IN for android_serialport_api.SerialPort, the native serial port driver (JNI open/close of
 * /dev/ttyS*), which is not available here. It opens the device file as a plain file instead.
 *
 * When the system property "serial.dir" is set, it replaces the /dev directory of the path, so
 * /dev/ttyS1 opens ${serial.dir}/ttyS1. Runs and tests point it at socat pseudo-terminals, e.g.
 *   socat pty,link=DIR/ttyS1,raw,echo=0 pty,link=DIR/peer1,raw,echo=0
 * and play the board on DIR/peer1.
 */
package android_serialport_api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

public class SerialPort {

    /**
     * Reading and writing use separate channels: a FileChannel holds one lock over its reads and
     * writes, so on a shared channel a write would wait for the blocked read. Channels (not
     * FileInputStream) are used because closing a FileChannel wakes a thread blocked in its read
     * (it throws AsynchronousCloseException), while closing a FileInputStream on a tty leaves the
     * read blocked.
     */
    private final FileChannel readChannel;
    private final FileChannel writeChannel;
    private final InputStream inputStream;
    private final OutputStream outputStream;

    /**
     * The baud rate and flags are accepted and not used: a pseudo-terminal has no line speed, and
     * socat's raw,echo=0 sets its mode.
     *
     * @throws IOException when the device file does not exist (it is never created) or cannot be
     *                     opened
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        File file = device;
        String dir = System.getProperty("serial.dir");
        if (dir != null && "/dev".equals(device.getParent())) {
            file = new File(dir, device.getName());
        }
        readChannel = FileChannel.open(file.toPath(), StandardOpenOption.READ);
        try {
            writeChannel = FileChannel.open(file.toPath(), StandardOpenOption.WRITE);
        } catch (IOException e) {
            readChannel.close();
            throw e;
        }
        inputStream = Channels.newInputStream(readChannel);
        outputStream = Channels.newOutputStream(writeChannel);
    }

    /**
     * Closing it (or this port) makes a read blocked in it throw.
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            readChannel.close();
        } catch (IOException ignored) {
        }
        try {
            writeChannel.close();
        } catch (IOException ignored) {
        }
    }
}
