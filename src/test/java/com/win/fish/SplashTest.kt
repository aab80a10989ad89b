package com.win.fish

import android.Manifest
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.market.banking.ui.activity.LoginActivity
import com.market.banking.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @get:Rule val app = AppRule()

    @Test
    fun firstStartAgreesThenGoesToLogin() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_dialog_long_content_right).performClick()
        assertTrue(SPUtils.getInstance().getBoolean("is_agree_agreement"))
        waitFor { shadowOf(splash).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        assertTrue(splash.isFinishing)
    }
}
