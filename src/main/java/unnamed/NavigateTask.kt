/*
 * A Runnable that leaves the current screen for the one its type selects.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import com.market.banking.ui.activity.LoginActivity
import com.market.banking.ui.activity.MainActivity

/** Leaves the splash: type 1 opens the main screen, any other type the login screen. */
class NavigateTask(private val type: Int, private val activity: Activity) : Runnable {
    override fun run() {
        val target = if (type == 1) MainActivity::class.java else LoginActivity::class.java
        activity.startActivity(Intent(activity, target))
        // Finishing the current activity keeps back from returning to it.
        activity.finish()
    }
}
