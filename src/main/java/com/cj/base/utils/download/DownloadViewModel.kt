/*
 * Runs one file download for a view model and returns its finish, error and progress callbacks to
 * the caller through viewModelScope coroutines. Subclasses set url and fileName, then call
 * downloadInner. downloadInner builds the target path under the app's external Downloads
 * directory, then creates and starts a SingleDownloader. The active downloader is held in one
 * field so it can be cancelled when the view model is cleared.
 */
package com.cj.base.utils.download

import android.content.Context
import android.os.Environment
import androidx.lifecycle.viewModelScope
import com.cj.base.base.CBaseViewModel
import kotlinx.coroutines.launch
import java.io.File

abstract class DownloadViewModel : CBaseViewModel() {

    private var downloader: SingleDownloader? = null
    private var url: String? = null

    /**
     * Default name of the saved file; it is read only when downloadInner runs, so set it before
     * that call.
     */
    private var fileName = "app.apk"

    fun getFileName(): String {
        return fileName
    }

    fun setFileName(fileName: String) {
        this.fileName = fileName
    }

    fun getUrl(): String? {
        return url
    }

    fun setUrl(url: String?) {
        this.url = url
    }

    fun getDownloader(): SingleDownloader? {
        return downloader
    }

    fun setDownloader(downloader: SingleDownloader?) {
        this.downloader = downloader
    }

    protected fun downloadInner(
        context: Context,
        finishFunc: () -> Unit,
        errorFunc: (Exception) -> Unit,
        progressFunc: (Int) -> Unit
    ) {
        // The path is fixed here at call time, so a later setFileName does not move a download
        // that has already started.
        val fileDir =
            File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                fileName
            )
        val dowloader = SingleDownloader(
            url ?: "",
            object : DownloaderListener {
                override fun onFinish() {
                    // Each callback is relaunched in viewModelScope, so callbacks arriving after
                    // onCleared has cancelled that scope never run.
                    viewModelScope.launch {
                        finishFunc()
                    }
                }

                override fun onProgress(progress: Int) {
                    // Progress is always delivered on the main thread
                    viewModelScope.launch {
                        progressFunc(progress)
                    }
                }

                override fun onError(e: Exception) {
                    viewModelScope.launch {
                        errorFunc(e)
                    }
                }
            },
            fileDir.absolutePath
        )
        // Kept so onCleared can cancel it; calling again cancels the earlier download first.
        downloader?.cancel()
        downloader = dowloader
        dowloader.download()
    }

    override fun onCleared() {
        super.onCleared()
        downloader?.cancel()
    }

}
