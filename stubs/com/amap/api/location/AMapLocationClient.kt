// Stand-in for AMap's AMapLocationClient in this project: reports the city of the device's newest
// last-known location, using Android's LocationManager and Geocoder.
package com.amap.api.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import java.io.IOException

class AMapLocationClient(private val context: Context) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null

    /** Bumped by [stopLocation]; a report posted before that is dropped. */
    private var generation = 0

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    /** The stand-in always does one last-known-location lookup, whatever the option says. */
    fun setLocationOption(option: AMapLocationClientOption) {
    }

    /** Looks the city up now and reports it to the listener on the main thread. */
    fun startLocation() {
        // The lookup, including the blocking Geocoder call, runs on the calling thread, whereas
        // AMap's client locates in the background and only reports through the listener.
        val result = locate()
        val started = generation
        mainHandler.post {
            if (started == generation) listener?.onLocationChanged(result)
        }
    }

    fun stopLocation() {
        generation++
    }

    private fun locate(): AMapLocation {
        val result = AMapLocation()
        val location = try {
            newestLastKnownLocation()
        } catch (e: SecurityException) {
            return result.apply { errorCode = 12; errorInfo = "缺少定位权限" }
        }
        if (location == null) return result.apply { errorCode = 4; errorInfo = "无法获取定位" }
        val city = cityOf(location)
            ?: return result.apply { errorCode = 8; errorInfo = "无法解析城市" }
        return result.apply { errorCode = 0; this.city = city }
    }

    private fun newestLastKnownLocation(): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }

    @Suppress("DEPRECATION")
    private fun cityOf(location: Location): String? {
        val address = try {
            Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
        } catch (e: IOException) {
            null
        } ?: return null
        return address.locality ?: address.subAdminArea ?: address.adminArea
    }
}
