// Stand-in for AMap's AMapLocationClientOption in this project: takes the app's location settings;
// the stand-in client always does one last-known-location lookup, so it needs none of them.
package com.amap.api.location

class AMapLocationClientOption {
    fun setLocationPurpose(value: AMapLocationPurpose): AMapLocationClientOption = this

    fun setOnceLocation(value: Boolean): AMapLocationClientOption = this

    fun setOnceLocationLatest(value: Boolean): AMapLocationClientOption = this

    fun setMockEnable(value: Boolean): AMapLocationClientOption = this

    fun setLocationCacheEnable(value: Boolean): AMapLocationClientOption = this

    fun setLocationMode(value: AMapLocationMode): AMapLocationClientOption = this

    /**
     * Each enum here has one value, while AMap's also have others, such as Transport and
     * Battery_Saving.
     */
    enum class AMapLocationPurpose { SignIn }

    enum class AMapLocationMode { Hight_Accuracy }
}
