// Stand-in for AMap's AMapLocation in this project: a location result (errorCode 0 on success)
// with the city it lies in.
package com.amap.api.location

/**
 * Unlike AMap's AMapLocation, which extends Android's Location, this holds no coordinates.
 */
class AMapLocation {
    var errorCode: Int = 0
    var errorInfo: String? = null
    var city: String? = null
}
