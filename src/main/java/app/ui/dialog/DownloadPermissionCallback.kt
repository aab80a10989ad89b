package app.ui.dialog

import com.market.banking.ui.activity.WebActivity

class DownloadPermissionCallback(private val activity: WebActivity, private val url: String?) :
    m.k.a.a.d {
    override fun a(
        allGranted: Boolean,
        grantedList: List<String>, deniedList: List<String>
    ) {
        if (allGranted) {
            WebActivity.startUpdateDownload(activity, url)
        }
    }
}
