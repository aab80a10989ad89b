/*
 * Starts the update download of url only when every requested permission was granted; partial or
 * full denial does nothing here.
 */
package app.ui.dialog

import com.market.banking.ui.activity.WebActivity
import com.permissionx.guolindev.callback.RequestCallback

class DownloadPermissionCallback(private val activity: WebActivity, private val url: String?) :
    RequestCallback {
    override fun onResult(
        allGranted: Boolean,
        grantedList: List<String>, deniedList: List<String>
    ) {
        if (allGranted) {
            WebActivity.startUpdateDownload(activity, url)
        }
    }
}
