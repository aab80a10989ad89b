package app.ui.dialog

import app.ui.widget.dialog.ConfirmListener
import com.market.banking.ui.activity.SplashActivity
import m.d.a.a.q

class AgreementDialogListener(private val activity: SplashActivity) : ConfirmListener {

    override fun onRefuse() {
        activity.serviceDialog.dismiss()
        activity.finish()
    }

    override fun onAgree() {
        activity.serviceDialog.dismiss()
        q.f3("is_agree_agreement", true)
        activity.requestPermissionsAndInit()
    }
}
