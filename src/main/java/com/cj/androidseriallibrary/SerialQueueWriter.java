/*
 * Sends writes in order through a bounded queue drained by a single executor thread. That thread
 * passes each array to SerialDataSource.sendData and then sleeps 200 ms, so consecutive sends are
 * at least 200 ms apart. openWriteTask starts the drain loop, closeWriteTask cancels it, and write
 * accepts data only between the two.
 */
package com.cj.androidseriallibrary;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 带队列的串口写操作
 */
class SerialQueueWriter {

    private static final String TAG = "SerialWriter";

    private SerialDataSource dataSource;

    /**
     * At most 200 arrays wait; when the queue is full, put blocks the writer until the drain loop
     * takes one.
     */
    private BlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>(200);

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private Future future;

    SerialQueueWriter(SerialDataSource dataSource){
        this.dataSource = dataSource;
    }

    void closeWriteTask(){
        // future is null before openWriteTask and after a close. The interrupt ends take() or
        // sleep() and so the loop.
        if(future != null){
            future.cancel(true);
            future = null;
        }
    }

    void openWriteTask(){
        // closeWriteTask does not clear the queue, so arrays left from before are sent first after
        // reopening.
        future = executor.submit(queueTask);
    }

    void write(byte[] data){
        try{
            if(future != null && !future.isCancelled()){
                queue.put(data);
            }
        }
        catch (InterruptedException e) {
            Log.d(TAG, "write error: " + e.toString());
            e.printStackTrace();
        }
    }

    private Runnable queueTask = new Runnable() {
        @Override
        public void run() {
            try {
                while (true){
                    byte[] data = queue.take();
                    dataSource.sendData(data);
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "queue take error: " + e.toString());
                e.printStackTrace();
            }
        }
    };
}
