/*
 * Small helpers for toasts, debug logging and checks of mobile numbers.
 */
package common.util

import android.widget.Toast
import com.zensatra.base.application.BaseApplication

object ToastUtil {
    fun show(message: String?, duration: Int) {
        // Uses the application context, so no activity is needed, but BaseApplication must already
        // have started.
        Toast.makeText(BaseApplication.instance, message, duration).show()
    }

    fun showToast(message: String?, duration: Int) = show(message, duration)
}

object LogUtil {
    fun log(tag: String, message: String) {
        android.util.Log.d(tag, message)
    }

    fun d(message: String) = log("LogUtil", message)
}

object PhoneUtil {
    /** A mainland mobile number: 11 digits starting with 13..19. */
    fun isMobile(phone: String) = Regex("1[3-9]\\d{9}").matches(phone)

    fun isPhoneNumber(phone: String) = isMobile(phone)
}
