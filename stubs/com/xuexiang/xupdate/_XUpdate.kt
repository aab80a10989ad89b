// Stand-in for XUpdate's internal helper in this project: hands a downloaded APK to whatever
// activity views package archives.
package com.xuexiang.xupdate

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.xuexiang.xupdate.entity.DownloadEntity
import java.io.File

object _XUpdate {
    /** Returns false when no activity handles the install intent. */
    @JvmStatic
    fun startInstallApk(context: Context, apkFile: File, downloadEntity: DownloadEntity): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
