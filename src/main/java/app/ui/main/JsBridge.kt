/*
 * Lets a WebView's JavaScript send a JSON message that opens the route URL in its data field when
 * its action is startUp.
 */
package app.ui.main

import android.webkit.JavascriptInterface
import com.blankj.utilcode.util.JsonUtils
import com.github.mzule.activityrouter.router.Routers
import com.zensatra.base.activity.BaseActivity

open class JsBridge(val activity: BaseActivity) {

    @JavascriptInterface
    open fun resolveData(data: String?) {
        // JavaScript interface calls arrive on a background thread, so the routing is posted to
        // the UI thread.
        activity.runOnUiThread {
            if (data != null) {
                val action = JsonUtils.getString(data, "action")
                if ("startUp" == action) {
                    val routeUrl = JsonUtils.getString(data, "data")
                    Routers.open(activity, routeUrl)
                }
            }
        }
    }

}
