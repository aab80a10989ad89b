// Stand-in for XUpdate's OnFileDownloadListener in this project: the app's view of a download,
// called on the main thread.
package com.xuexiang.xupdate.service

import java.io.File

interface OnFileDownloadListener {
    fun onStart()
    fun onProgress(progress: Float, total: Long)
    fun onCompleted(file: File?): Boolean
    fun onError(throwable: Throwable?)
}
