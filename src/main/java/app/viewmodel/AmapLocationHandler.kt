/*
 * Handles one location result from the AMap client. On success it stores the city under
 * user_location. On failure it clears that value and sets user_location_is_error. In both cases it
 * then stops the client, so updates end after one callback.
 */
package app.viewmodel

import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import common.util.saveBoolean
import common.util.saveString

class AmapLocationHandler(private val locationClient: AMapLocationClient) : AMapLocationListener {
    override fun onLocationChanged(amapLocation: AMapLocation) {
        try {
            if (amapLocation.errorCode == 0) {
                Log.i("location", amapLocation.city)
                saveString("user_location", amapLocation.city)
            } else {
                Log.i("location", "location Error, ErrCode:"
                        + amapLocation.errorCode + ", errInfo:"
                        + amapLocation.errorInfo)
                saveString("user_location", "")
                saveBoolean("user_location_is_error", true)
            }
        } finally {
            // Runs in finally, so the client stops even if logging or saving throws.
            locationClient.stopLocation()
        }
    }
}
