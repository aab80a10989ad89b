// Stand-in for XUpdate's UpdateManager in this project: starts an APK download through the
// configured IUpdateHttpService.
package com.xuexiang.xupdate

import android.content.Context
import com.xuexiang.xupdate.entity.DownloadEntity
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import com.xuexiang.xupdate.service.DownloadService
import com.xuexiang.xupdate.service.OnFileDownloadListener

class UpdateManager private constructor(
    private val context: Context,
    private val httpService: IUpdateHttpService,
    private val apkCacheDir: String,
) {
    fun download(downloadUrl: String, listener: OnFileDownloadListener?) {
        val entity = DownloadEntity().apply {
            this.downloadUrl = downloadUrl
            cacheDir = apkCacheDir
            isShowNotification = true
        }
        // Downloads go through a plain DownloadService object, not the bound Android service
        // XUpdate uses.
        DownloadService(context).startDownload(httpService, entity, listener)
    }

    class Builder(private val context: Context) {
        private var httpService: IUpdateHttpService? = null

        fun updateHttpService(service: IUpdateHttpService): Builder = apply { httpService = service }

        /** Downloads go to `xupdate` in the external cache dir, else the internal one. */
        fun build(): UpdateManager = UpdateManager(
            context,
            checkNotNull(httpService) { "updateHttpService is not set" },
            "${(context.externalCacheDir ?: context.cacheDir).path}/xupdate",
        )
    }
}
