// Stand-in for ActivityRouter's Routers in this project: opens the activity a URL names through an
// ACTION_VIEW intent.
package com.github.mzule.activityrouter.router

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object Routers {
    /** Returns false for a null or blank URL, or when no activity handles it. */
    @JvmStatic
    fun open(context: Context, url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        // ActivityRouter matches the URL against its own route table, but here Android's intent
        // resolution picks the activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
