/*
 * These tests drive SplashActivity through its first-start and later-start paths. The first test
 * grants location and storage permissions, gives the shadow LocationManager a GPS fix and swaps in
 * CityGeocoder so the resolved city is fixed. Agreeing in the dialog stores the agreement flag,
 * and the app ends at LoginActivity with the city stored. Refusing finishes the activity without
 * storing the flag. A later start, with the agreement and a phone already stored, shows no dialog
 * and asks for permissions. When they are denied, it goes to MainActivity, clears the stored
 * location and sets the error flag.
 */
package com.win.fish

import android.Manifest
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.market.banking.ui.activity.LoginActivity
import com.market.banking.ui.activity.MainActivity
import com.market.banking.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @get:Rule val app = AppRule()

    /**
     * These are granted in the first test so no permission request interrupts the flow.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun startedClass(activity: SplashActivity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    @Config(shadows = [CityGeocoder::class])
    fun firstStartAgreesLocatesAndGoesToLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // The simulated fix gives the manager a location to report. Its coordinates are passed on
        // to CityGeocoder, which ignores them.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.54
            longitude = 114.06
        })
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The right-hand button agrees, as the stored flag below confirms.
        dialog.findViewById<TextView>(R.id.tv_dialog_long_content_right).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(SPUtils.getInstance().getBoolean("is_agree_agreement"))
        // The activity navigates only after locating finishes, which happens asynchronously.
        waitFor { startedClass(splash) == LoginActivity::class.java.name }
        assertTrue(splash.isFinishing)
        // The stored city is the one CityGeocoder always returns.
        assertEquals("深圳市", SPUtils.getInstance().getString("user_location"))
    }

    @Test
    fun refusingTheAgreementFinishes() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The left-hand button refuses, which finishes the activity with the flag left false.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_long_content_left).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(SPUtils.getInstance().getBoolean("is_agree_agreement"))
    }

    @Test
    fun laterStartWithDeniedPermissionsAndNoFixGoesToMain() {
        SPUtils.getInstance().put("is_agree_agreement", true)
        SPUtils.getInstance().put("user_phone", "13800000000")
        SPUtils.getInstance().put("user_location", "旧城")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With the agreement already stored, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog())
        val request = shadowOf(splash).lastRequestedPermission
        // Robolectric does not answer permission requests itself, so the test replays the recorded
        // request with every permission denied.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        waitFor { startedClass(splash) == MainActivity::class.java.name }
        // The previously stored location is overwritten with an empty string when no fix is
        // available.
        assertEquals("", SPUtils.getInstance().getString("user_location"))
        assertTrue(SPUtils.getInstance().getBoolean("user_location_is_error"))
    }
}

/** The device's geocoder: every place is in 深圳市. */
@Implements(Geocoder::class)
class CityGeocoder {
    /**
     * Replaces Geocoder.getFromLocation in tests configured with this shadow. It ignores the
     * coordinates and maxResults and always returns exactly one address.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.CHINA).apply { locality = "深圳市" })
}
