/*
 * Runs the launch flow. initData checks a saved agreement flag: without the flag it shows a
 * non-cancelable dialog whose text holds two clickable links and whose buttons hand off to
 * AgreementDialogListener; with the flag it goes straight to requestPermissionsAndInit. That
 * method asks for fine location and external storage write. Its callback then starts an AMap
 * location fix and initializes Umeng, whatever the result. Finally it posts a NavigateTask after
 * splashDelay, with the argument chosen by whether a phone number is saved.
 */
package com.market.banking.ui.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import androidx.lifecycle.ViewModelProvider
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.market.banking.base.MyBaseActivity
import com.permissionx.guolindev.callback.RequestCallback
import com.permissionx.guolindev.request.PermissionBuilder
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.win.fish.R
import com.zensatra.base.application.BaseApplication
import app.ui.dialog.AgreementDialogListener
import app.ui.widget.dialog.ConfirmListener
import app.viewmodel.AmapLocationHandler
import app.viewmodel.SplashViewModel
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ThreadUtils
import unnamed.NavigateTask

//启动页：弹出协议弹窗，请求权限后初始化定位和友盟，再延时跳转
class SplashActivity : MyBaseActivity() {


    /**
     * Created in initViewModel through ViewModelProvider, so it is scoped to this activity;
     * nothing else in this file reads it.
     */
    lateinit var mViewModel: SplashViewModel

    /**
     * Milliseconds between the permission result and running NavigateTask, here 1600 ms.
     */
    val splashDelay: Long = 1600

    /**
     * Kept as a field so the dialog stays reachable after initData returns; the listener is given
     * the activity, not the dialog.
     */
    var agreementDialog: Dialog? = null  //协议弹窗（同意协议 ）

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun getPageTitle(): String? {
        return null
    }

    override fun initViewModel() {
        mViewModel = ViewModelProvider(this)[SplashViewModel::class.java]
    }

    override fun initViews() {
    }

    override fun initListeners() {
        initWindow()
    }

    /**
     * FLAG_FULLSCREEN set in both the flags and the mask hides the status bar for this window
     * only.
     */
    override fun setFullScreen() {
        // 隐藏状态栏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    override fun initData() {
        // The flag defaults to false when it was never stored, so the dialog is shown until
        // something writes true under this key.
        if (SPUtils.getInstance().getBoolean("is_agree_agreement", false)) {
            //已同意协议 请求权限并初始化内容
            requestPermissionsAndInit()
        } else {//未同意协议 弹出协议弹窗
            val title = getString(R.string.title_prompt) //提示
            // The span offsets below are fixed character positions in this string resource, with
            // an exclusive end: 43..51 covers 8 characters and 52..58 covers 6. If the text is
            // edited or translated, the offsets must move with it, and a text shorter than 58
            // characters makes setSpan throw.
            val content =
                SpannableString(getString(R.string.service_and_permission_content))
            //用户协议
            content.setSpan(
                AgreementSpan(0), 43, 51, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            //隐私政策
            content.setSpan(
                AgreementSpan(1), 52, 58, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // The colour spans repeat the click-span ranges so that both links are drawn in
            // color_3a9dfd.
            content.setSpan(
                ForegroundColorSpan(ColorUtils.getColor(R.color.color_3a9dfd)),
                43,
                51,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            content.setSpan(
                ForegroundColorSpan(ColorUtils.getColor(R.color.color_3a9dfd)),
                52,
                58,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val leftText = getString(R.string.do_not_use) //不使用
            val rightText = getString(R.string.agree_continue) //同意并继续
            val listener: ConfirmListener =
                AgreementDialogListener(this)
            val dialog = Dialog(this, R.style.chooseDialog)
            // Inflated with no parent, so the root's layout params are dropped and the dialog
            // window decides the size.
            val dialogView =
                LayoutInflater.from(this).inflate(R.layout.dialog_long_content_choose, null)
            val tvTitle = dialogView.findViewById<TextView>(R.id.tv_dialog_long_content_title)
            val tvContent = dialogView.findViewById<TextView>(R.id.tv_dialog_long_content_content)
            val tvLeft = dialogView.findViewById<TextView>(R.id.tv_dialog_long_content_left)
            val tvRight = dialogView.findViewById<TextView>(R.id.tv_dialog_long_content_right)
            tvTitle.text = title
            tvContent.text = content
            // Without LinkMovementMethod, taps on the text never reach AgreementSpan.onClick and
            // the links would only show their colour.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            tvLeft.text = leftText
            tvRight.text = rightText
            tvLeft.setOnClickListener { listener.onRefuse() }
            tvRight.setOnClickListener { listener.onAgree() }
            dialog.setContentView(dialogView)
            dialog.window!!.setGravity(Gravity.CENTER)
            // Back presses and outside touches cannot dismiss the dialog, so the user must pick
            // one of the two buttons.
            dialog.setCancelable(false)
            agreementDialog = dialog
            agreementDialog?.show()
        }
    }

    //用不到
    override fun onClick(v: View?) {
    }

    //请求权限并初始化内容
    fun requestPermissionsAndInit() {
        val permissionList: MutableList<String> = ArrayList(
            listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        )
        // PermissionBuilder takes sets, so the list is copied into a HashSet, which also drops any
        // duplicates.
        val permissions: MutableSet<String> = HashSet(permissionList)
        val neverAskAgainPermissions: MutableSet<String> = HashSet()
        var backgroundNeedApplyManually = false

        // If contains backgroundLocation
        if (permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            val deviceVersion = Build.VERSION.SDK_INT
            val targetSdkVersion = applicationInfo.targetSdkVersion
            if (deviceVersion >= Build.VERSION_CODES.R && targetSdkVersion >= Build.VERSION_CODES.R) {
                // Android 11 and over target 30: background location is requested separately
                backgroundNeedApplyManually = true
                permissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            } else if (deviceVersion < Build.VERSION_CODES.Q) {
                // Below Android 10 background location is not requested
                permissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                neverAskAgainPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        }
        //Build PermissionBuilder
        val builder = PermissionBuilder(
            this,
            null,
            permissions,
            neverAskAgainPermissions
        )

        //async request
        builder.request(object : RequestCallback {
            // Runs once the permission flow finishes. It never reads allGranted or deniedList, so
            // the location, analytics and navigation steps run whether permissions were granted or
            // denied.
            override fun onResult(
                allGranted: Boolean,
                grantedList: List<String>,
                deniedList: List<String>
            ) {
                // Stores an empty location before the new fix starts, so no value from an earlier
                // run is left under "user_location".
                SPUtils.getInstance().put("user_location", "")
                // The client is built on the application instance rather than this activity, and
                // the handler is given the client itself.
                val mLocationClient: AMapLocationClient =
                    AMapLocationClient(BaseApplication.instance)
                mLocationClient.setLocationListener(AmapLocationHandler(mLocationClient))
                val locationOption: AMapLocationClientOption = AMapLocationClientOption()
                locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
                // Single location with the latest result
                locationOption.setOnceLocation(true)
                locationOption.setOnceLocationLatest(true)
                // No mock locations, no cache
                locationOption.setMockEnable(false)
                locationOption.setLocationCacheEnable(false)
                // The options are applied here and again further down. The client is started
                // twice: once before and once after the high-accuracy mode is set.
                mLocationClient.setLocationOption(locationOption)
                // Stopping first means the following start begins from a stopped client.
                mLocationClient.stopLocation()
                mLocationClient.startLocation()
                // Restart in high accuracy mode
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                // The option object was changed after it was applied, so it is passed to the
                // client again before the second start so that high-accuracy mode is used.
                mLocationClient.setLocationOption(locationOption)
                mLocationClient.startLocation()

                //友盟初始化
                LogUtils.d("友盟开始初始化")
                // Umeng is set up on the application instance as a phone device type, after the
                // location start has been requested.
                UMConfigure.init(
                    BaseApplication.instance,
                    UMConfigure.DEVICE_TYPE_PHONE,
                    null
                )
                UMConfigure.setLogEnabled(false) //设置日志模式
                // 选用AUTO页面采集模式
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

                //根据是否保存了手机号决定跳转
                val phone: String = SPUtils.getInstance().getString("user_phone")
                // SPUtils.getString returns "" when the key is missing, so a first launch posts
                // NavigateTask(0, ...) and any stored phone posts NavigateTask(1, ...). Both are
                // delayed by splashDelay on the main handler, which holds the activity until the
                // task runs.
                if (phone.isNotEmpty()) {
                    ThreadUtils.getMainHandler().postDelayed(

                        NavigateTask(1, this@SplashActivity), splashDelay
                    );
                } else {
                    ThreadUtils.getMainHandler().postDelayed(
                        NavigateTask(0, this@SplashActivity),
                        splashDelay
                    )
                }
            }
        })
    }

    /**
     * Inner, so it can call the activity's startActivity. Type 1 opens the privacy policy page,
     * and 0 or any other value opens the user agreement page.
     */
    inner class AgreementSpan(val type: Int) : ClickableSpan() {

        override fun onClick(view: View) {
            val url = when (type) {
                1 -> {
                    "http://app.example/h5/privacy.html"
                }

                0 -> {
                    "http://app.example/h5/user.html"
                }

                else -> {
                    "http://app.example/h5/user.html"
                }
            }
            // Hands the URL to whichever app handles ACTION_VIEW for it; this activity and its
            // dialog stay in the back stack.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }
    }

}
