// Stand-in for Umeng's MobclickAgent in this project: keeps page and profile calls local and
// logs them (the real SDK reports to outside servers).
package com.umeng.analytics

import android.util.Log

object MobclickAgent {
    private const val TAG = "MobclickAgent"
    private var profileId: String? = null
    private var currentPage: String? = null

    @JvmStatic
    fun onPageStart(name: String) {
        currentPage = name
        Log.d(TAG, "onPageStart $name")
    }

    @JvmStatic
    fun onPageEnd(name: String) {
        if (currentPage == name) currentPage = null
        Log.d(TAG, "onPageEnd $name")
    }

    @JvmStatic
    fun onProfileSignIn(id: String?) {
        profileId = id
        Log.d(TAG, "onProfileSignIn $id")
    }

    @JvmStatic
    fun onProfileSignOff() {
        Log.d(TAG, "onProfileSignOff $profileId")
        profileId = null
    }

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {
        // This only logs the mode, which Umeng's SDK applies to page collection.
        Log.d(TAG, "setPageCollectionMode $mode")
    }

    enum class PageMode { AUTO }
}
