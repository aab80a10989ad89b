/*
 * Implements the update library's download hook by streaming a file to disk with RxHttp inside a
 * coroutine scope the service owns. Each download resets and optionally reposts a progress
 * notification, reports start, progress and success to the callback's listener on the main thread,
 * and writes to the directory path plus fileName. DownloadAwaiter turns any download failure into
 * an empty string, which download reports as an error. Every download is a child of the shared
 * job, so cancelling that job cancels all of them.
 */
package banking.rxhttp

import android.app.NotificationChannel
import android.os.Build
import android.text.TextUtils
import com.xuexiang.xupdate.R
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import com.xuexiang.xupdate.service.DownloadService
import http.RxHttp
import http.asParser
import http.flowOn
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import rxhttp.IAwait
import rxhttp.wrapper.callback.FileOutputStreamFactory
import rxhttp.wrapper.parse.StreamParser
import java.io.File

class OKHttpUpdateService : IUpdateHttpService {
    /**
     * 用于控制协程的生命周期
     */
    val job: CompletableJob = Job()

    /**
     * 自定义的协程作用域
     */
    val scope: CoroutineScope = CoroutineScope(job)

    override fun download(
        url: String,
        path: String,
        fileName: String,
        callback: IUpdateHttpService.DownloadCallback
    ) {
        LogUtils.dTag("XUpdate", "download")
        // Ensures one separator between directory and file name, e.g. "/sdcard/dl" becomes
        // "/sdcard/dl/" while "/sdcard/dl/" stays as is.
        val dirPath = path.let { if (it.endsWith(File.separator)) it else "$it${File.separator}" }
        try {
            scope.launch {
                // The callback must be a FileDownloadCallBack. Any other type fails this cast inside
                // the coroutine.
                val appDownload = callback as DownloadService.FileDownloadCallBack
                val service = appDownload.service
                // 下载开始：重置通知，按需创建通知渠道并显示通知
                service.notificationManager.cancel(1000)
                service.builder = null
                if (appDownload.downloadEntity.isShowNotification) {
                    // NotificationChannel exists only from API 26; on older versions the builder
                    // is shown without a channel.
                    if (Build.VERSION.SDK_INT >= 26) {
                        val channel = NotificationChannel("xupdate_channel_id", "xupdate_channel_name", 4)
                        channel.enableVibration(false)
                        channel.enableLights(false)
                        service.notificationManager.createNotificationChannel(channel)
                    }
                    val builder = service.getNotificationBuilder()
                    service.builder = builder
                    service.notificationManager.notify(1000, builder.build())
                }
                // On the main thread the listener is called directly; otherwise it is posted
                // through appDownload.mainHandler. Progress and completion follow the same pattern.
                if (ThreadUtils.isMainThread()) {
                    appDownload.listener?.onStart()
                } else {
                    appDownload.mainHandler.post { appDownload.listener?.onStart() }
                }
                // The stream parser writes to dirPath plus fileName, runs on the IO dispatcher and
                // reports progress through the lambda below.
                val result = DownloadAwaiter(
                    RxHttp.get(url).asParser(
                            StreamParser(FileOutputStreamFactory("$dirPath$fileName"), null) { progress ->
                                // 进度变化时回调监听并刷新通知栏
                                val current = progress.fraction.toFloat()
                                val total = progress.totalSize
                                // The fraction becomes a whole percent, e.g. 0.347 gives 34.7,
                                // which rounds to 35. The listener and notification are updated
                                // only when that percent differs from oldRate, so many callbacks
                                // within one percent cause no work.
                                val p = Math.round(100f * current)
                                if (appDownload.oldRate != p) {
                                    if (ThreadUtils.isMainThread()) {
                                        appDownload.listener?.onProgress(current, total)
                                    } else {
                                        appDownload.mainHandler.post { appDownload.listener?.onProgress(current, total) }
                                    }
                                    val builder = appDownload.service.builder
                                    // The builder is null when notifications are off, because it
                                    // was cleared at start and set only when isShowNotification is
                                    // true.
                                    if (builder != null) {
                                        builder.setContentTitle(
                                            appDownload.service.context.getString(R.string.xupdate_lab_downloading) +
                                                AppUtils.getAppName()
                                        )
                                        builder.setContentText("$p%")
                                        builder.setProgress(100, p, false)
                                        builder.setWhen(System.currentTimeMillis())
                                        val notification = builder.build()
                                        notification.flags = 24
                                        appDownload.service.notificationManager.notify(1000, notification)
                                    }
                                    // Saved after the updates so the next callback at the same
                                    // percent is skipped.
                                    appDownload.oldRate = p
                                }
                            }
                    ).flowOn(Dispatchers.IO)
                ).await()
                // An empty path, which DownloadAwaiter returns on any failure, is reported as an
                // error with an empty message.
                if (!TextUtils.isEmpty(result)) {
                    val apkFile = File(result)
                    if (ThreadUtils.isMainThread()) {
                        appDownload.onSuccess(apkFile)
                    } else {
                        appDownload.mainHandler.post { appDownload.onSuccess(apkFile) }
                    }
                } else {
                    appDownload.onError(Throwable(""))
                }
            }
        } catch (e : Exception) {
            // Cancelling the shared job also cancels any other download launched from scope.
            job.cancel()
            (callback as DownloadService.FileDownloadCallBack).onError(e)
        }
    }

    /**
     * 等待下载结果，出错时返回空字符串
     */
    private class DownloadAwaiter(private val flow: IAwait<String>) : IAwait<String> {

        /**
         * Catches every Throwable, logs it and returns "" so the caller checks the string instead
         * of handling exceptions.
         */
        override suspend fun await(): String {
            try {
                return flow.await()
            } catch (throwable: Throwable) {
                LogUtils.dTag("XUpdate", "download error" + throwable)
            }
            return ""
        }
    }

}
