/*
 * Adds only a static start helper. It launches with no flags, so it expects an Activity context;
 * an application context would need FLAG_ACTIVITY_NEW_TASK.
 */
package com.market.banking.ui.activity

import android.content.Context
import android.content.Intent
import com.market.banking.base.BaseLoginActivity

/** Login by SMS code or image captcha; the logic is in [BaseLoginActivity]. */
class LoginActivity : BaseLoginActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
