/*
 * Publishes the process's Application for static lookups. instance is unset until onCreate runs,
 * and reading it earlier throws.
 */
package com.zensatra.base.application

import android.app.Application
import com.blankj.utilcode.util.Utils

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
    }

    companion object {
        lateinit var instance: BaseApplication
    }
}
