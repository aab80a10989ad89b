/*
 * Drives WebActivity's downloadDialog through an APK download: onStart binds and shows it,
 * onProgress updates its bar, and onError or onCompleted dismiss it, after which onCompleted
 * starts installing the file. Text and progress updates are posted to the dialog's views, so they
 * run on the UI thread whichever thread reports the progress.
 */
package app.ui.dialog

import com.blankj.utilcode.util.LogUtils
import com.market.banking.ui.activity.WebActivity
import com.xuexiang.xupdate._XUpdate
import com.xuexiang.xupdate.entity.DownloadEntity
import com.xuexiang.xupdate.service.OnFileDownloadListener
import java.io.File

class XUpdateDownloadCallback(private val activity: WebActivity) :
    OnFileDownloadListener {
    override fun onStart() {
        // Setting the owner here is what lets onError and onCompleted check whether the activity
        // is finishing before dismissing.
        activity.downloadDialog.setOwnerActivity(activity)
        activity.downloadDialog.show()
        val dialog = activity.downloadDialog
        dialog.messageView.post { dialog.updateMessage("正在下载...") }
        LogUtils.dTag("XUpdate", "onStart")
    }

    override fun onProgress(progress: Float, size: Long) {
        LogUtils.dTag("XUpdate", "onProgress" + progress)
        val dialog = activity.downloadDialog
        // progress is a 0 to 1 fraction; 0.375 becomes 37 after truncation.
        val progressValue = (progress * 100).toInt()
        dialog.progressView.post { dialog.updateProgress(progressValue) }
    }

    override fun onError(throwable: Throwable?) {
        val dialog_owner = activity.downloadDialog.ownerActivity
        // The dialog is dismissed only while its owner activity exists and is not finishing.
        if (dialog_owner != null && !dialog_owner.isFinishing) {
            activity.downloadDialog.dismiss()
        }
    }

    override fun onCompleted(apkFile: File?): Boolean {
        LogUtils.dTag("XUpdate", "onCompleted")
        val dialog_owner = activity.downloadDialog.ownerActivity
        if (dialog_owner != null && !dialog_owner.isFinishing) {
            activity.downloadDialog.dismiss()
        }
        // Installation starts only when a file was delivered, using a new, empty DownloadEntity.
        apkFile?.let {
            _XUpdate.startInstallApk(activity.getActivityContext(), apkFile,
                DownloadEntity()
            )
        }
        return true
    }
}
