package app.ui.dialog

import android.widget.Button
import com.permissionx.guolindev.R

object PermissionRationale : m.k.a.a.a {
    override fun a(scope: m.k.a.c.b, deniedList: List<String>) {
        val explainScope = scope.a
        val chainTask = scope.b
        val dialog = m.k.a.b.a(
            explainScope.a,
            deniedList,
            "您好,为使用后续的下载功能需要您同意文件访问权限~",
            "好的",
            null,
            explainScope.i,
            explainScope.j
        )
        explainScope.h = true
        val positiveButton = dialog.a
        if (positiveButton.isEmpty()) {
            chainTask.a()
        } else {
            explainScope.c = dialog
            dialog.show()
            val positiveBtn = dialog.findViewById<Button>(R.id.positiveBtn)
            val negativeBtn =
                if (dialog.d != null) dialog.findViewById<Button>(R.id.negativeBtn) else null


            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            positiveBtn.isClickable = true
            positiveBtn.setOnClickListener(m.k.a.c.e(explainScope, dialog, true, chainTask, positiveButton))
            negativeBtn?.let {
                negativeBtn.isClickable = true
                negativeBtn.setOnClickListener(m.k.a.c.f(explainScope, dialog, chainTask))
            }
            explainScope.c.setOnDismissListener(m.k.a.c.g(explainScope))
        }
    }
}
