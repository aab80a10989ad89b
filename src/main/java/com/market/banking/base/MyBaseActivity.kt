/*
 * Base activity that owns a lazily created loading dialog and applies a single custom font to
 * every TextView inflated by the activity. A Factory2 installed before super.onCreate intercepts
 * inflation, lets the delegate build each view, and sets the typeface on TextViews, loading it
 * from assets once and caching it in FontHolder.
 */
package com.market.banking.base

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.view.LayoutInflaterCompat
import app.ui.main.FontHolder
import com.zensatra.base.activity.BaseActivity
import com.zensatra.base.application.BaseApplication
import base.widget.dialog.LoadingDialog

abstract class MyBaseActivity : BaseActivity() {
    var progressDialog: LoadingDialog? = null

    override fun showLoading() {
        // Created on first use and reused afterwards, so repeated loading states share one dialog.
        if (progressDialog == null) progressDialog = LoadingDialog(this)
        progressDialog!!.show()
    }

    override fun dismissProgressDialog() {
        // Safe to call before any loading was shown; it does nothing while the dialog is null.
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // LayoutInflater accepts only one factory, so it is installed before super.onCreate.
        LayoutInflaterCompat.setFactory2(
            LayoutInflater.from(this),
            object : LayoutInflater.Factory2 {
                override fun onCreateView(
                    parent: View?,
                    name: String,
                    context: Context,
                    attrs: AttributeSet
                ): View? {
                    // When the delegate produces no view, null lets the inflater fall back to its
                    // default creation.
                    var view = delegate.createView(parent, name, context, attrs) ?: return null
                    if (view is TextView) {
                        // 字体只从 assets 加载一次，之后复用缓存
                        var typeface = FontHolder.font
                        // The first TextView pays for reading the asset; later ones reuse the
                        // cached typeface.
                        typeface =
                            typeface ?: Typeface.createFromAsset(
                                BaseApplication.instance.assets,
                                "fonts/eye.ttf"
                            )
                        FontHolder.font = typeface
                        view.typeface = typeface
                    }
                    return view
                }

                override fun onCreateView(
                    name: String,
                    context: Context,
                    attrs: AttributeSet
                ): View? {
                    // The older three-argument path creates nothing, leaving those views to the
                    // default inflation.
                    return null
                }
            })
        super.onCreate(savedInstanceState)
    }
}
