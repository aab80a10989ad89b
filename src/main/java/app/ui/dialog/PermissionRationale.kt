/*
 * When permissions are denied, asks again for exactly the denied list, with a dialog explaining
 * that file access is needed for the download.
 */
package app.ui.dialog

import com.permissionx.guolindev.callback.ExplainReasonCallback
import com.permissionx.guolindev.request.ExplainScope

object PermissionRationale : ExplainReasonCallback {
    override fun onExplainReason(scope: ExplainScope, deniedList: List<String>) {
        scope.showRequestReasonDialog(
            deniedList,
            "您好,为使用后续的下载功能需要您同意文件访问权限~",
            "好的",
        )
    }
}
