/*
 * Forwards to utilcode's BarUtils, which switches the color of the status bar icons for the given
 * activity.
 */
package com.base.lib.util

import android.app.Activity
import com.blankj.utilcode.util.BarUtils

object StatusBarUtil {
    /** Dark status bar icons on a light page when [light] is true. */
    fun setLightStatusBar(activity: Activity, light: Boolean) = BarUtils.setStatusBarLightMode(activity, light)
}
