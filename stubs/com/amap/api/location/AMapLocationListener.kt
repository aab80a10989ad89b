// Stand-in for AMap's AMapLocationListener in this project: receives a location result.
package com.amap.api.location

interface AMapLocationListener {
    fun onLocationChanged(amapLocation: AMapLocation)
}
