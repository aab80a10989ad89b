/*
 * Clickable span for the pass login screen that opens the user agreement page in WebActivity,
 * passing its address as the "url" extra.
 */
package app.ui.common

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.market.banking.base.BasePassLoginActivity
import com.market.banking.ui.activity.WebActivity
import common.util.AppUtil
import android.content.Intent

class PassUserAgreementSpan(val activity: BasePassLoginActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(activity, WebActivity::class.java)
        AppUtil.fillExtras(intent, "url" to "http://web.app.example/h5/user.html")
        activity.startActivity(intent)
    }

    /**
     * There is no super call, so ClickableSpan's default link colour and underline are never
     * applied.
     */
    override fun updateDrawState(ds: TextPaint) {
        // Leave the link text unstyled
    }
}
