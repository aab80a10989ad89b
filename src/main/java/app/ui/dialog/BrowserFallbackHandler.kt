/*
 * Takes over when a permission request would be forwarded to the settings screen and instead shows
 * a non-cancelable dialog saying the download will continue in a browser. Its single button opens
 * url through WebActivity.openInBrowser, then dismisses the dialog. The dialog is stored in
 * activity.forwardDialog, and the button reads it back from there to dismiss it.
 */
package app.ui.dialog

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.ui.widget.dialog.SingleChooseListener
import com.market.banking.ui.activity.WebActivity
import com.win.fish.R
import com.blankj.utilcode.util.ScreenUtils
import com.permissionx.guolindev.callback.ForwardToSettingsCallback
import com.permissionx.guolindev.request.ForwardScope

class BrowserFallbackHandler(private val activity: WebActivity, private val url: String?) : ForwardToSettingsCallback {
    override fun onForwardToSettings(
        scope: ForwardScope,
        deniedList: List<String>
    ) {
        val context = activity.getActivityContext()
        // Runs openInBrowser before dismissing forwardDialog, which depends on that field having
        // been assigned below.
        val browserConfirmListener = object : SingleChooseListener {
            override fun onChoose() {
                WebActivity.openInBrowser(activity, url)
                activity.forwardDialog.dismiss()
            }
        }
        val msg = "您好,您拒绝授予权限后将跳转至浏览器进行下载~"
        val choose_dialog =
            Dialog(context, R.style.chooseDialog)
        val inflater = LayoutInflater
            .from(context)
        val v =
            inflater.inflate(R.layout.dialog_choosemessage, null)
        val tv_msg = v.findViewById<View>(R.id.tv_content) as TextView
        val cancelTv = v
            .findViewById<View>(R.id.choose_dialog_tv_cancel) as TextView
        val confirmTv = v
            .findViewById<View>(R.id.choose_dialog_tv_confirm) as TextView
        val helperView =
            v.findViewById<View>(R.id.view_dialog_helper)

        // Hiding the confirm button and helper view leaves the cancel button as the only action,
        // relabelled as the acknowledgement that triggers the browser.
        confirmTv.visibility = View.GONE
        helperView.visibility = View.GONE
        tv_msg.text = msg
        cancelTv.text = "好的"
        cancelTv.setOnClickListener { browserConfirmListener.onChoose() }
        choose_dialog.setContentView(v)
        val window = choose_dialog.window!!
        window.setGravity(Gravity.CENTER)
        val lp = window.attributes

        // Width is 68% of the screen, so a 1080 px wide screen gives 734 px after truncation.
        lp.width = (ScreenUtils.getScreenWidth() * 0.68).toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp

        // Back key and outside touches cannot close it, so the only way out is the browser button.
        choose_dialog.setCancelable(false)
        // Assigned before show so the button's listener dismisses this same dialog.
        activity.forwardDialog = choose_dialog
        activity.forwardDialog.show()
    }
}
