package app.ui.main

import android.webkit.JavascriptInterface
import androidx.appcompat.app.AppCompatDelegateImpl
import com.github.mzule.activityrouter.router.Routers
import com.zensatra.base.activity.BaseActivity

open class JsBridge(val activity: BaseActivity) {

    @JavascriptInterface
    open fun resolveData(data: String?) {
        activity.runOnUiThread {
            if (data != null) {
                val action = AppCompatDelegateImpl.i_2.h0(data, "action")
                if ("startUp" == action) {
                    val s2 = AppCompatDelegateImpl.i_2.h0(data, "data")
                    Routers.open(activity, s2);
                }
            }
        }
    }

}
