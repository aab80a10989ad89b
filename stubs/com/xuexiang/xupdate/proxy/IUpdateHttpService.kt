// Stand-in for XUpdate's IUpdateHttpService in this project: the app-supplied downloader.
package com.xuexiang.xupdate.proxy

import java.io.File

interface IUpdateHttpService {
    /**
     * Only download is declared here, while XUpdate's interface also has asyncGet, asyncPost and
     * cancelDownload.
     */
    fun download(url: String, path: String, fileName: String, callback: DownloadCallback)

    interface DownloadCallback {
        fun onStart()
        fun onProgress(progress: Float, total: Long)
        fun onSuccess(file: File)
        fun onError(throwable: Throwable)
    }
}
