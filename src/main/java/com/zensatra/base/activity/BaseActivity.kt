/*
 * Base for the app's screens. It fixes window setup, title bar handling and the order of the init
 * hooks. It also keeps a ResultState that the three state methods update together with the loading
 * hooks. A subclass supplies a layout id, overrides the hooks it needs, and calls
 * showStateLoading, showStateContent or showStateError around its requests.
 */
package com.zensatra.base.activity

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import base.state.ResultState

/**
 * Every screen: onCreate sets the layout and the title bar, then calls the hooks in order:
 * initViewModel, initViews, initListeners, initData, loadConfig.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    val mContext: Context get() = this
    val viewContext: Context get() = this
    var resultState: ResultState? = null

    abstract fun getLayoutId(): Int
    open fun getPageTitle(): String? = null
    open fun isTitleVisible() = getPageTitle() != null
    open fun isStatusBarTransparent() = true
    open fun setFullScreen() {}
    open fun initViewModel() {}
    open fun initViews() {}
    open fun initListeners() {}
    open fun initData() {}
    open fun loadConfig() {}
    open fun findCachedView(id: Int): View? = findViewById(id)
    open fun showLoading() {}
    open fun dismissProgressDialog() {}
    fun dismissLoading() = dismissProgressDialog()
    fun getContext(): Context = this
    fun getActivityContext(): Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so an override can change window features before AppCompat
        // builds the window.
        setFullScreen()
        super.onCreate(savedInstanceState)
        initWindow()
        setContentView(getLayoutId())
        initToolbar()
        // View models come before views, so observers exist before initData starts any request.
        initViewModel()
        initViews()
        initListeners()
        initData()
        loadConfig()
    }

    /** A transparent status bar unless the screen says otherwise. */
    fun initWindow() {
        if (isStatusBarTransparent()) window.statusBarColor = Color.TRANSPARENT
    }

    /** Shows the page title in the action bar, or hides the bar. */
    fun initToolbar() {
        // A theme without an action bar leaves this null, and the title settings are then skipped.
        val bar = supportActionBar ?: return
        // With the default isTitleVisible, the bar is hidden exactly when getPageTitle returns
        // null.
        if (isTitleVisible()) bar.title = getPageTitle() else bar.hide()
    }

    fun showStateLoading() {
        resultState = ResultState.LOADING
        showLoading()
    }

    fun showStateContent() {
        resultState = ResultState.SUCCESS
        dismissLoading()
    }

    fun showStateError(message: String?) {
        resultState = ResultState.ERROR
        dismissLoading()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
