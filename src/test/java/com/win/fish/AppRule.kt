/*
 * Per-test setup for Robolectric. before clears the preferences and starts an ApiServer on files
 * under stubs/apiserver. after clears api.base and stops the server. waitFor polls a condition
 * while it runs the main looper.
 */
package com.win.fish

import android.os.Looper
import apiserver.ApiServer
import com.blankj.utilcode.util.SPUtils
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths
import java.time.Duration

/** Starts the API stand-in for one test and points the app's API hosts at it. */
class AppRule : ExternalResource() {
    lateinit var server: ApiServer

    override fun before() {
        // utilcode keeps its preferences object across tests of one run: start each test empty.
        SPUtils.getInstance().clear()
        // Port 0 lets the system pick a free port, so the address is read back through baseUrl.
        server = ApiServer(0, Paths.get("stubs/apiserver")).start()
        System.setProperty("api.base", server.baseUrl())
    }

    override fun after() {
        // Cleared so a later test never sees this server's address.
        System.clearProperty("api.base")
        server.stop()
    }

    /** Stores what a logged-in user has, and a city so lists load without waiting for a fix. */
    fun logIn(phone: String = "13800000000") {
        SPUtils.getInstance().put("user_phone", phone)
        SPUtils.getInstance().put("user_name", "张三")
        SPUtils.getInstance().put("user_location", "深圳")
    }
}

/** Runs the main looper, letting time pass, until [done] holds (requests run on other threads). */
fun waitFor(seconds: Long = 10, done: () -> Boolean) {
    // The deadline is in wall-clock time: the default of 10 seconds gives 10,000 ms, and past it
    // check throws IllegalStateException with the message timed out.
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Each round moves the fake clock on by 50 ms, so posted delays pass much faster than real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
}
