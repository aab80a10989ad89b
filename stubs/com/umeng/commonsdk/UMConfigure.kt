// Stand-in for Umeng's UMConfigure in this project: records initialisation locally (the real SDK
// reports to outside servers).
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    var initialized = false
        private set

    @JvmStatic
    fun init(context: Context, deviceType: Int, pushSecret: String?) {
        // pushSecret is ignored here, while Umeng uses it for push.
        initialized = true
        Log.d("UMConfigure", "init deviceType=$deviceType")
    }

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        Log.d("UMConfigure", "setLogEnabled $enabled")
    }
}
