/*
 * These tests open WebActivity with a "url" extra and check page loading, the JavaScript bridge
 * and the download flow. open() builds the activity, with the URL defaulting to the server's test
 * page. The bridge is fetched from the WebView shadow by its interface name "android". Download
 * tests grant or deny storage permission, call requestDownload, and then watch the activity's
 * downloadDialog and its started intents. One test holds the server's monitor so the dialog is on
 * screen before any file data is sent.
 */
package com.win.fish

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import app.ui.main.JsBridge
import com.market.banking.ui.activity.WebActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebTest {
    @get:Rule val app = AppRule()

    private val application = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so the server URL is read each time the value is used rather than when the
     * instance is built.
     */
    private val page get() = app.server.baseUrl() + "/h5/page.html"

    private fun open(url: String = page): WebActivity = Robolectric.buildActivity(
        WebActivity::class.java, Intent(application, WebActivity::class.java).putExtra("url", url)
    ).setup().get()

    private fun WebActivity.webView() = findViewById<WebView>(R.id.web_view)

    @Test
    fun loadsTheUrlExtra() {
        // lastLoadedUrl records what the activity passed to loadUrl.
        assertEquals(page, shadowOf(open().webView()).lastLoadedUrl)
    }

    @Test
    fun bridgeOpensStartUpLinksOnly() {
        val web = open()
        val bridge = shadowOf(web.webView()).getJavascriptInterface("android") as JsBridge
        // A "close" action starts no activity. Only "startUp" opens its data.
        bridge.resolveData("""{"action":"close","data":"$page"}""")
        assertNull(shadowOf(web).nextStartedActivity)
        bridge.resolveData("""{"action":"startUp","data":"$page"}""")
        val intent = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // startUp opens its data URL with an ACTION_VIEW intent.
        assertEquals(page, intent.dataString)
    }

    @Test
    fun downloadShowsProgressThenInstalls() {
        // Granting the permission up front means no permission request interrupts the download.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val web = open()
        val dialog = web.downloadDialog
        // The file comes once the dialog is on screen: a View.post before that is lost if the dialog goes first.
        synchronized(app.server) {
            web.requestDownload(app.server.baseUrl() + "/files/update.apk")
            waitFor { dialog.progressView.isAttachedToWindow }
        }
        // peekNextStartedActivity leaves the install intent in the queue so it can be read below.
        waitFor { dialog.progressView.progress == 100 && shadowOf(web).peekNextStartedActivity() != null }
        // The same dialog was the last one shown, and it is dismissed once the download completes.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertFalse(dialog.isShowing)
        // The file goes under xupdate/ in the external cache, or in the internal cache when there
        // is no external one.
        val apk = File(application.externalCacheDir ?: application.cacheDir, "xupdate/update.apk")
        // The saved file must be the full 204800 bytes the server sends.
        assertEquals(204800L, apk.length())
        val install = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent points at the saved file's file URI with the APK MIME type.
        assertEquals(Uri.fromFile(apk), install.data)
    }

    @Test
    fun failedDownloadClosesTheDialog() {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val web = open()
        web.requestDownload(app.server.baseUrl() + "/files/missing.apk")
        // A missing file closes the dialog, and no install activity is started.
        waitFor { ShadowDialog.getLatestDialog() === web.downloadDialog && !web.downloadDialog.isShowing }
        assertNull(shadowOf(web).nextStartedActivity)
    }

    @Test
    fun deniedForGoodOffersTheBrowser() {
        val web = open()
        val url = app.server.baseUrl() + "/files/update.apk"
        web.requestDownload(url)
        // Idling the looper lets the activity issue its permission request.
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(web).lastRequestedPermission
        // Only the storage permission is requested.
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        // shouldShowRequestPermissionRationale stays false (Robolectric's default): denied for good.
        web.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // After a permanent denial, forwardDialog is the dialog that appears.
        assertSame(web.forwardDialog, dialog)
        val ok = dialog.findViewById<TextView>(R.id.choose_dialog_tv_cancel)
        assertEquals("好的", ok.text.toString())
        // The cancel-side button, labelled "好的", opens the browser instead of only closing the
        // dialog.
        ok.performClick()
        assertFalse(dialog.isShowing)
        val browser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The browser receives the same download URL.
        assertEquals(url, browser.dataString)
    }
}
