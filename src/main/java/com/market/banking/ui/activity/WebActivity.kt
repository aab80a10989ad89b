/*
 * Hosts a page and turns its downloads into a permission request. The WebView hands each download
 * URL to requestDownload, and PermissionX then calls one of three handlers, each given that URL.
 * The companion helpers open a URL in a browser, or download it through XUpdate with
 * OKHttpUpdateService as its HTTP layer. DownloadDialog holds the message and progress views.
 */
package com.market.banking.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.dialog.BrowserFallbackHandler
import app.ui.dialog.DownloadPermissionCallback
import app.ui.dialog.PermissionRationale
import app.ui.dialog.XUpdateDownloadCallback
import app.ui.main.JsBridge
import banking.rxhttp.OKHttpUpdateService
import com.market.banking.base.MyBaseActivity
import com.permissionx.guolindev.PermissionX
import com.win.fish.R
import com.xuexiang.xupdate.XUpdate

/**
 * Shows the "url" extra in a WebView with [JsBridge]; a download the page starts asks for the
 * storage permission, then downloads with progress and hands the file to the installer.
 */
class WebActivity : MyBaseActivity() {

    lateinit var downloadDialog: DownloadDialog
    lateinit var forwardDialog: Dialog

    override fun getLayoutId() = R.layout.activity_web

    override fun initViews() {
        downloadDialog = DownloadDialog(this)
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // Page scripts reach JsBridge's annotated methods through a global object named android.
        webView.addJavascriptInterface(JsBridge(this), "android")
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        // Only the URL is used; the user agent, content disposition, MIME type and length are
        // ignored.
        webView.setDownloadListener { url, _, _, _, _ -> requestDownload(url) }
        webView.loadUrl(intent.getStringExtra("url").orEmpty())
    }

    fun requestDownload(url: String?) {
        // onExplainRequestReason runs after a denial that can still be explained.
        // onForwardToSettings runs after a permanent denial. The request callback gets the final
        // result.
        PermissionX.init(this)
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .onExplainRequestReason(PermissionRationale)
            .onForwardToSettings(BrowserFallbackHandler(this, url))
            .request(DownloadPermissionCallback(this, url))
    }

    override fun onClick(v: View?) {
    }

    /** The download's progress dialog. */
    class DownloadDialog(context: Context) : Dialog(context, R.style.chooseDialog) {
        val messageView: TextView
        val progressView: ProgressBar

        init {
            // The layout is set first, so the findViewById calls below resolve the views.
            setContentView(R.layout.dialog_download)
            setCancelable(false)
            messageView = findViewById(R.id.tv_download_message)
            progressView = findViewById(R.id.pb_download)
        }

        fun updateMessage(message: String) {
            messageView.text = message
        }

        fun updateProgress(progress: Int) {
            progressView.progress = progress
        }
    }

    companion object {
        fun openInBrowser(activity: Activity, url: String?) {
            // Uri.parse needs a non-null url. If no app can view the URI, startActivity throws
            // ActivityNotFoundException.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        fun startUpdateDownload(activity: WebActivity, url: String?) {
            XUpdate.newBuild(activity)
                .updateHttpService(OKHttpUpdateService())
                .build()
                .download(url.orEmpty(), XUpdateDownloadCallback(activity))
        }
    }
}
