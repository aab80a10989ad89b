/*
 * Countdown for the verification code button: each tick shows the remaining seconds with the
 * button disabled, and the finish re-enables it with its request label.
 */
package app.ui.common

import android.os.CountDownTimer
import com.market.banking.base.BaseLoginActivity

class VerifyCodeTimer(
    val activity: BaseLoginActivity,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        activity.setVerifyButton(
            "获取验证码",
            true
        )
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division rounds down, so 59500 ms shows 59.
        activity.setVerifyButton(
            "${millisUntilFinished / 1000}秒后重新获取",
            false
        )
    }
}
