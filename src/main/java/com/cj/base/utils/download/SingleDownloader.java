package com.cj.base.utils.download;

/**
 * Public front for SingleDownloadExecutor: the constructor builds it, and download and cancel pass
 * straight through to execute and cancel.
 */
public class SingleDownloader {
  private SingleDownloadExecutor executor;

  public SingleDownloader(String url, DownloaderListener downloaderListener, String path) {
    executor = new SingleDownloadExecutor(url,downloaderListener, path);
  }

  public void download() {
      executor.execute();
  }
  public void cancel(){
    executor.cancel();
  }
}
