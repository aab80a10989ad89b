package app.ui.dialog

import com.market.banking.ui.activity.WebActivity
import com.xuexiang.xupdate.entity.DownloadEntity
import m.d.a.a.l_2
import java.io.File

class XUpdateDownloadCallback(private val activity: WebActivity) :
    m.o.a.f.e {
    override fun c() {
        activity.downloadDialog.setOwnerActivity(activity)
        activity.downloadDialog.show()
        val dialog = activity.downloadDialog
        dialog.messageView.post { dialog.updateMessage("正在下载...") }
        l_2.g("XUpdate", "onStart")
    }

    override fun a(progress: Float, size: Long) {
        l_2.g("XUpdate", "onProgress" + progress)
        val dialog = activity.downloadDialog
        val progressValue = progress.toInt()
        dialog.progressView.post { dialog.updateProgress(progressValue) }
    }

    override fun b(throwable: Throwable?) {
        val dialog_owner = activity.downloadDialog.ownerActivity
        if (dialog_owner != null && !dialog_owner.isFinishing) {
            activity.downloadDialog.dismiss()
        }
    }

    override fun d(apkFile: File?): Boolean {
        l_2.g("XUpdate", "onCompleted")
        val dialog_owner = activity.downloadDialog.ownerActivity
        if (dialog_owner != null && !dialog_owner.isFinishing) {
            activity.downloadDialog.dismiss()
        }
        apkFile?.let {
            m.o.a.b.d(activity.getActivityContext(), apkFile,
                DownloadEntity()
            )
        }
        return true
    }
}
