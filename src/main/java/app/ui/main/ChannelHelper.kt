/*
 * Reads the app's distribution channel from its own manifest meta-data under the UMENG_CHANNEL
 * key. It falls back to a fixed default string if the package lookup fails, the meta-data bundle
 * is absent, or the value is missing.
 */
package app.ui.main

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import com.zensatra.base.application.BaseApplication

object ChannelHelper {
    fun getChannel(): String? {
        var ret: String? = "_vivo"
        try {
            val pm: PackageManager = BaseApplication.instance.packageManager
            val appInfo: ApplicationInfo = pm.getApplicationInfo(BaseApplication.instance.packageName, PackageManager.GET_META_DATA)
            ret = if (appInfo.metaData != null) {
                appInfo.metaData["UMENG_CHANNEL"]?.toString()
            } else {
                null
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ret = "_vivo"
        }
        // A null from a missing bundle or key and an empty string value both end in the default.
        return if (!TextUtils.isEmpty(ret)) ret else "_vivo"
    }
}
