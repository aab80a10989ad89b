package banking.rxhttp

import android.app.NotificationChannel
import android.os.Build
import android.text.TextUtils
import com.xuexiang.xupdate.R
import com.xuexiang.xupdate.service.DownloadService
import h.a.a.a.o0.m.l1.b
import i.a.f1
import i.a.l0
import i.a.p
import i.a.z
import m.d.a.a.l_2
import m.d.a.a.q
import m.o.a.e.d
import java.io.File

class OKHttpUpdateService : d {
    /**
     * 用于控制协程的生命周期
     */
    val job: p = f1(null)

    /**
     * 自定义的协程作用域
     */
    val scope: z = b.b(job)

    override fun a(
        url: String,
        path: String,
        fileName: String,
        callback: d.a
    ) {
        l_2.g("XUpdate", "download")
        // This ensures exactly one separator before the file name: "/a/b" and "/a/b/" both become
        // "/a/b/".
        val dirPath = path.let { if (it.endsWith(File.separator)) it else "$it${File.separator}" }
        try {
            b.G(scope, null, null, {
                // The callback must be a DownloadService.b. Any other type fails this cast inside
                // the coroutine.
                val appDownload = callback as DownloadService.b
                val service = appDownload.`this$0`
                // 下载开始：重置通知，按需创建通知渠道并显示通知
                service.a_4.cancel(1000)
                service.b_4 = null
                if (appDownload.a_4.isShowNotification) {
                    // Channels exist only from API 26. Importance 4 is IMPORTANCE_HIGH, and
                    // vibration and lights are off so repeated updates stay quiet.
                    if (Build.VERSION.SDK_INT >= 26) {
                        val channel = NotificationChannel("xupdate_channel_id", "xupdate_channel_name", 4)
                        channel.enableVibration(false)
                        channel.enableLights(false)
                        service.a_4.createNotificationChannel(channel)
                    }
                    val builder = service.e()
                    service.b_4 = builder
                    service.a_4.notify(1000, builder.a())
                }
                // When q.s2() is true the listener is called directly; otherwise it is posted
                // through appDownload.e. Progress and completion follow the same pattern.
                if (q.s2()) {
                    appDownload.b_4?.c()
                } else {
                    appDownload.e.post(m.o.a.f.a(appDownload))
                }
                val result = DownloadAwaiter(
                    o.c(
                        o.f.a(
                            o.h_2.b(url),
                            o.k.i.c(o.k.c.c("$dirPath$fileName"), null) { progress ->
                                // 进度变化时回调监听并刷新通知栏
                                val current = progress.a_4.toFloat()
                                val total = progress.c
                                // The percentage is current times 100, rounded, so 0.426 gives 43.
                                val p = Math.round(100f * current)
                                // The notification is redrawn only when the rounded percentage
                                // changes, which limits notify calls.
                                if (appDownload.d != p) {
                                    if (q.s2()) {
                                        appDownload.b_4?.a(current, total)
                                    } else {
                                        appDownload.e.post(m.o.a.f.b(appDownload, current, total))
                                    }
                                    val builder = appDownload.`this$0`.b_4
                                    if (builder != null) {
                                        builder.c(
                                            appDownload.`this$0`.getString(R.string.xupdate_lab_downloading) +
                                                q.K0(appDownload.`this$0`)
                                        )
                                        builder.b("$p%")
                                        builder.q = 100
                                        builder.r = p
                                        builder.s = false
                                        builder.N.`when` = System.currentTimeMillis()
                                        val notification = appDownload.`this$0`.b_4.a()
                                        // 24 is FLAG_ONLY_ALERT_ONCE (8) plus FLAG_AUTO_CANCEL
                                        // (16).
                                        notification.flags = 24
                                        appDownload.`this$0`.a_4.notify(1000, notification)
                                    }
                                    appDownload.d = p
                                }
                            }
                        ),
                        l0.b_4
                    )
                ).b()
                // DownloadAwaiter turns every error into "", so an empty result is the failure
                // signal.
                if (!TextUtils.isEmpty(result)) {
                    val apkFile = File(result)
                    if (q.s2()) {
                        appDownload.a(apkFile)
                    } else {
                        appDownload.e.post(m.o.a.f.c(appDownload, apkFile))
                    }
                } else {
                    appDownload.b(Throwable(""))
                }
            }, 3, null)
        } catch (e : Exception) {
            // If launching fails, the job is cancelled and the exception is passed to the
            // callback.
            b.g(job, null, 1, null)
            (callback as DownloadService.b).b(e)
        }
    }

    /**
     * 等待下载结果，出错时返回空字符串
     */
    private class DownloadAwaiter(private val flow: o.b<String>) : o.b<String> {

        /**
         * Errors are logged and swallowed here, so callers see only the empty string.
         */
        override suspend fun b(): String {
            try {
                return flow.b()
            } catch (throwable: Throwable) {
                l_2.g("XUpdate", "download error" + throwable)
            }
            return ""
        }
    }

}
