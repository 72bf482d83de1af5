/*
 * Owns one serial port and its receive thread. open creates the port from path and baundRate and
 * starts ReceiveTask, which reads chunks, appends each to the bytes left from the previous round
 * and hands the result to the IDataParser. The parser reports messages through sendResult, which
 * calls every receiver in the SerialRegister, and returns any leftover to carry forward. Both
 * writer classes end in sendData, which takes the same lock as open and close, so a write never
 * overlaps opening or closing.
 */
package com.cj.androidseriallibrary;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialDataSource {

    protected static final String TAG = SerialDataSource.class.getSimpleName();

    private String path;

    private int baundRate;

    private SerialRegister register;

    private IDataParser dataParser;

    private SerialPort mSerialPort;
    private OutputStream mOutputStream;
    private InputStream mInputStream;

    private ReceiveTask receiveThread;//接收数据线程

    public SerialDataSource(String path, int baundRate, SerialRegister register, IDataParser dataParser){
        this.path = path;
        this.baundRate = baundRate;
        this.register = register;
        this.dataParser = dataParser;
    }

    /**
     * 打开串口
     * @throws IOException
     * @throws SecurityException
     */
    void open() throws IOException, SecurityException {
        synchronized(this){
            /* Open the serial port */
            mSerialPort = new SerialPort(new File(path),  baundRate, 0);
            mOutputStream = mSerialPort.getOutputStream();
            mInputStream = mSerialPort.getInputStream();

            receiveThread = new ReceiveTask();
            receiveThread.start();
        }
    }

    void close() throws IOException{
        synchronized(this){
            if(mOutputStream != null){
                mOutputStream.close();
            }
            if(mInputStream != null){
                mInputStream.close();
            }
            if(mSerialPort != null){
                mSerialPort.close();
            }
            // Interrupting only sets the flag tested at the top of the read loop, so the thread
            // notices it after its current read returns or fails.
            if(receiveThread != null){
                receiveThread.interrupt();
            }
        }
    }

    /**
     * Writes two lowercase hex digits per byte with no separator, so the bytes 0x0A and 0xFF give
     * "0aff".
     */
    public static String byteToHex(byte[] bytes){
        String strHex = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < bytes.length; n++) {
            strHex = Integer.toHexString(bytes[n] & 0xFF);
            sb.append((strHex.length() == 1) ? "0" + strHex : strHex); // 每个字节由两个字符表示，位数不够，高位补0
        }
        return sb.toString().trim();
    }

    /**
     * 将接收结果分发给所有已注册的接收者
     * @param checkData
     */
    public void sendResult(byte[] checkData){
        if(checkData == null){
            return;
        }
        // When a parser calls this, it runs on the receive thread, so a slow receiver delays the
        // next read.
        for(IReceiver r : register.getAll()){
            r.receive(checkData);
        }
    }

    /**
     * 执行串口操作
     * @param data 发送的byte[]
     *
     */
    private void executeUARTWrite(byte[] data) {
        synchronized(this){
            try {
                // Before open the data is dropped silently. Any exception from writing is printed
                // and swallowed, so callers are not told of a failed send.
                if(mSerialPort != null  && mOutputStream != null && mInputStream != null){
                    mOutputStream.write(data);
                    mOutputStream.flush();
                }
            } catch(final Exception ex) {
                /* Log the full exception stack trace */
                ex.printStackTrace();
            }
        }
    }

    /**
     * 串口发送数据
     * @param data 操作的数据包
     */
    public void sendData(byte[] data){
        executeUARTWrite(data);
    }

    /**
     * 接收数据线程Task
     *
     */
    private class ReceiveTask extends Thread{
        @SuppressWarnings("WeakerAccess")
        public void run() {
            try {
                byte[] roundBuffer = new byte[0];
                byte[] wholeBuffer = new byte[1024];
                int receive = -1;
                while(!isInterrupted()){
                    if(mInputStream == null) return;
                    receive = mInputStream.read(wholeBuffer);
                    if(receive < 0) continue;
                    int roundLength = roundBuffer.length;
                    // Leftover that has reached 1024 bytes is discarded, so a frame the parser
                    // never completes cannot grow without end. For example, 1000 left plus 30 read
                    // gives 1030 bytes, which are parsed once; if the parser returns all 1030,
                    // they are dropped on the next round.
                    if(roundLength >= 1024){
                        roundBuffer = new byte[0];
                        roundLength = roundBuffer.length;
                    }
                    byte[] nowBytes = new byte[roundLength + receive];
                    System.arraycopy(roundBuffer, 0, nowBytes, 0, roundLength);
                    System.arraycopy(wholeBuffer, 0, nowBytes, roundLength, receive);
                    roundBuffer = nowBytes;
                    roundBuffer = dataParser.parse(roundBuffer, SerialDataSource.this);
                    if(roundBuffer == null){
                        roundBuffer = new byte[0];
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
