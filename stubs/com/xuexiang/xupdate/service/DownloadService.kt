// Stand-in for XUpdate's DownloadService in this project (a plain class, not an Android Service):
// hands a download to the app's IUpdateHttpService and relays its callbacks to the listener.
package com.xuexiang.xupdate.service

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.xuexiang.xupdate.R
import com.xuexiang.xupdate.entity.DownloadEntity
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import java.io.File

private const val CHANNEL_ID = "xupdate_channel_id"
private const val NOTIFY_ID = 1000

class DownloadService(val context: Context) {
    val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    var builder: NotificationCompat.Builder? = null

    fun getNotificationBuilder(): NotificationCompat.Builder =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(context.getString(R.string.xupdate_start_download))
            .setOngoing(true)

    /** Downloads [DownloadEntity.downloadUrl] into [DownloadEntity.cacheDir], named after the URL's last segment. */
    fun startDownload(httpService: IUpdateHttpService, entity: DownloadEntity, listener: OnFileDownloadListener?) {
        val url = entity.downloadUrl.orEmpty()
        val fileName = Uri.parse(url).lastPathSegment?.takeIf { it.isNotBlank() } ?: "update.apk"
        httpService.download(url, entity.cacheDir.orEmpty(), fileName, FileDownloadCallBack(entity, listener))
    }

    inner class FileDownloadCallBack(
        val downloadEntity: DownloadEntity,
        val listener: OnFileDownloadListener?,
    ) : IUpdateHttpService.DownloadCallback {
        val service: DownloadService get() = this@DownloadService
        val mainHandler = Handler(Looper.getMainLooper())
        var oldRate = 0

        override fun onStart() = onMain { listener?.onStart() }

        /**
         * This only relays the progress, while XUpdate's service also updates its progress
         * notification, which this class never posts.
         */
        override fun onProgress(progress: Float, total: Long) = onMain { listener?.onProgress(progress, total) }

        /**
         * This only relays the file, while XUpdate's service would also start installing the APK
         * when onCompleted returns true or no listener is set.
         */
        override fun onSuccess(file: File) {
            notificationManager.cancel(NOTIFY_ID)
            onMain { listener?.onCompleted(file) }
        }

        override fun onError(throwable: Throwable) {
            notificationManager.cancel(NOTIFY_ID)
            onMain { listener?.onError(throwable) }
        }

        /** Runs [block] now when on the main thread, else posts it there. */
        private fun onMain(block: () -> Unit) {
            if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
        }
    }
}
