// Stand-in for AMap's AMapLocationClientOption in this project: holds the location settings the
// app makes (the stand-in client always does one last-known-location lookup).
package com.amap.api.location

class AMapLocationClientOption {
    private var purpose: AMapLocationPurpose? = null
    private var onceLocation = false
    private var onceLocationLatest = false
    private var mockEnable = true
    private var locationCacheEnable = true
    private var mode = AMapLocationMode.Hight_Accuracy

    fun setLocationPurpose(value: AMapLocationPurpose): AMapLocationClientOption = apply { purpose = value }

    fun setOnceLocation(value: Boolean): AMapLocationClientOption = apply { onceLocation = value }

    fun setOnceLocationLatest(value: Boolean): AMapLocationClientOption = apply { onceLocationLatest = value }

    fun setMockEnable(value: Boolean): AMapLocationClientOption = apply { mockEnable = value }

    fun setLocationCacheEnable(value: Boolean): AMapLocationClientOption = apply { locationCacheEnable = value }

    fun setLocationMode(value: AMapLocationMode): AMapLocationClientOption = apply { mode = value }

    enum class AMapLocationPurpose { SignIn }

    enum class AMapLocationMode { Hight_Accuracy }
}
