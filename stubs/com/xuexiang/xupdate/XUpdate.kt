// Stand-in for XUpdate's entry point in this project: creates an UpdateManager builder.
package com.xuexiang.xupdate

import android.content.Context

class XUpdate {
    companion object {
        @JvmStatic
        fun newBuild(context: Context): UpdateManager.Builder = UpdateManager.Builder(context)
    }
}
