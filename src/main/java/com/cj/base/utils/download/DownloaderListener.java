package com.cj.base.utils.download;

/**
 * Callbacks of a SingleDownloader, called on its download thread.
 */
public interface DownloaderListener {

  /** The whole file has been read. */
  void onFinish();

  /** Percentage of the content length downloaded so far. */
  void onProgress(int progress);

  /** The download stopped with this exception. */
  void onError(Exception e);
}
