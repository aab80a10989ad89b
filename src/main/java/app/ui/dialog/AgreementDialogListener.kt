/*
 * Handles the agreement dialog shown by SplashActivity: refusing closes the dialog and finishes
 * the activity, while agreeing stores the "is_agree_agreement" flag and continues to permission
 * requests and initialisation.
 */
package app.ui.dialog

import app.ui.widget.dialog.ConfirmListener
import com.market.banking.ui.activity.SplashActivity
import com.blankj.utilcode.util.SPUtils

class AgreementDialogListener(private val activity: SplashActivity) : ConfirmListener {

    override fun onRefuse() {
        activity.agreementDialog?.dismiss()
        activity.finish()
    }

    override fun onAgree() {
        activity.agreementDialog?.dismiss()
        SPUtils.getInstance().put("is_agree_agreement", true)
        activity.requestPermissionsAndInit()
    }
}
