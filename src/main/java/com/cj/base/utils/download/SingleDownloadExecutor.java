/*
 * Downloads one URL into a file on its own single-thread executor and reports progress, completion
 * and errors to a DownloaderListener. execute submits the copy task and keeps its Future. cancel
 * cancels that Future with interruption, which the read loop checks between chunks, and then shuts
 * the executor down. After that, a later execute on the same object is rejected.
 */
package com.cj.base.utils.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SingleDownloadExecutor {
  private String url;
  private DownloaderListener listener;
  private String path;
  private ExecutorService service;
  private Future currentFuture;

  SingleDownloadExecutor(String url, DownloaderListener listener, String path) {
    service = Executors.newSingleThreadExecutor();
    this.url = url;
    this.listener = listener;
    this.path = path;
  }

  void execute() {
    currentFuture = service.submit(new MTask());
  }

  void cancel() {
    if (currentFuture == null){
      return;
    }
    currentFuture.cancel(true);
    service.shutdown();
  }

  /**
   * Only its run method is used: the task is submitted to the executor as a Runnable and is never
   * started as a thread of its own.
   */
  class MTask extends Thread{
    @Override
    public void run() {
      try {
        URL url = new URL(SingleDownloadExecutor.this.url);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(3000);
        conn.connect();
        InputStream is = conn.getInputStream();
        int length = conn.getContentLength();
        File file = new File(path);
        FileOutputStream fos = new FileOutputStream(file);
        int count = 0;
        byte[] buffer = new byte[1024];
        while (!Thread.currentThread().isInterrupted()) {
          int numread = is.read(buffer);
          if (numread < 0) {
            // End of stream is reported before the file, stream and connection are closed below.
            listener.onFinish();
            break;
          }
          count += numread;
          // Progress is a percentage of getContentLength(). Example: 512 of 2048 bytes gives 25.
          // With no length given (-1) there is no progress to report.
          if (length > 0) {
            int progress = (int) (((float) count / length) * 100);
            listener.onProgress(progress);
          }
          fos.write(buffer, 0, numread);
        }
        fos.close();
        is.close();
        conn.disconnect();
      } catch (Exception e) {
        // Any failure goes to onError, including a bad URL, the 3000 ms connect timeout or a write
        // error.
        listener.onError(e);
        e.printStackTrace();
      }
    }
  }

}
