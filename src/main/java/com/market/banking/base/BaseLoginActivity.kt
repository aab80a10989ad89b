/*
 * Runs the phone-number login screen, which has two modes: loginMode 0 checks a locally drawn
 * image captcha, and loginMode 1 requests an SMS code through LoginViewModel. initViewModel must
 * run before initViews, because it registers LoginResultObserver instances that later call back
 * into this class. Those callbacks set loginMode and showPassLogin from the server config, start
 * the countdown, and navigate away after a successful login. Two text watchers and onClick share
 * the phoneValid, codeValid and checkbox state that decide whether a login request is sent.
 */
package com.market.banking.base

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.common.PrivacyPolicySpan
import app.ui.common.UserAgreementSpan
import app.ui.common.VerifyCodeTimer
import app.viewmodel.ConfigViewModel
import app.viewmodel.LoginViewModel
import com.app.login.widget.captcha.CaptchaView
import com.base.lib.util.StatusBarUtil
import common.util.AppUtil
import common.util.PhoneUtil
import common.util.ToastUtil
import com.market.banking.ui.activity.LoginActivity
import com.market.banking.ui.activity.PassLoginActivity
import com.win.fish.R
import java.util.Locale

/**
 * Subclasses must be LoginActivity, because initViews casts this to it while binding views.
 */
abstract class BaseLoginActivity : MyBaseActivity() {

    lateinit var ivImageCode: ImageView
    lateinit var tvLoginGetVerify: TextView
    lateinit var llLoginProtocol: LinearLayout
    lateinit var icCheckboxSign: ImageView
    lateinit var tvSignInOperate: TextView
    lateinit var etInputPhone: EditText
    lateinit var etInputCode: EditText
    lateinit var tvSignInPass:TextView
    lateinit var tvSignProtocol:TextView

    /**
     * Holds the lowercased captcha text taken at submit time. It is only compared within the same
     * click and is not read anywhere else.
     */
    private var captchaCode:String?=null
    private var captchaView:CaptchaView?=null

    //手机号是否合法
    private var phoneValid = false
    //验证码或者图片验证码是否合法
    private var codeValid = false

    //登录方式
    var loginMode = 1
    //是否展示账号密码登录
    var showPassLogin = false

    lateinit var loginViewModel: LoginViewModel
    lateinit var configViewModel: ConfigViewModel

    /**
     * All three observers share this activity and pass a kind that LoginResultObserver uses to
     * pick its branch: 0 for login, 1 for the code request, 2 for config. Config errors pass
     * showError false, so they show no error message.
     */
    override fun initViewModel() {

        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        configViewModel = ViewModelProvider(this).get(ConfigViewModel::class.java)

        //登录结果监听
        loginViewModel.loginResult.observe(this, LoginResultObserver(0, this,
            true, this))
        //验证码结果监听
        loginViewModel.verifyCodeResult.observe(this, LoginResultObserver(1, this,
            true, this))
        //登录配置
        configViewModel.configResult.observe(this, LoginResultObserver(2, this,
            false, this))
    }

    /**
     * The config result decides loginMode and showPassLogin. Until it arrives, the field defaults
     * apply: SMS mode with the password entry hidden.
     */
    override fun loadConfig() {
        configViewModel.getConfig()
    }

    override fun initData() {
    }

    override fun isTitleVisible(): Boolean {
        return true
    }

    override fun getPageTitle(): String? {
        return null
    }

    override fun isStatusBarTransparent(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * The views must be bound before the listeners and captcha setup that follow, because those
     * touch the lateinit fields.
     */
    override fun initViews() {
        //控件绑定在登录页实例上
        with(this as LoginActivity) {
            ivImageCode = findViewById(R.id.iv_image_code)
            tvLoginGetVerify = findViewById(R.id.tv_login_get_verify)
            llLoginProtocol = findViewById(R.id.ll_login_protocol)
            icCheckboxSign = findViewById(R.id.ic_checkbox_sign)
            tvSignInOperate = findViewById(R.id.tv_sign_in_operate)
            etInputPhone = findViewById(R.id.et_input_phone)
            etInputCode = findViewById(R.id.et_input_code)
            tvSignInPass = findViewById(R.id.tv_sign_in_pass)
            tvSignProtocol = findViewById(R.id.tv_sign_protocol)
        }

        // From Lollipop on, the layout is drawn behind a transparent status bar. Older releases
        // fall back to the translucent-status window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = this.getWindow()
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView: View = window.getDecorView()
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            val winParams: WindowManager.LayoutParams = window.attributes
            val bits: Int = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            winParams.flags = winParams.flags or bits
        }

        // The light status bar is set after the window flags so that its icons stay readable on
        // the transparent bar.
        StatusBarUtil.setLightStatusBar(this, true)
        initToolbar()

        //添加点击事件
        AppUtil.setOnClickListeners(this,llLoginProtocol,ivImageCode,tvSignInOperate,tvLoginGetVerify,tvSignInPass)

        //默认提交按钮不可点击
        tvSignInOperate.isEnabled = false
        //默认协议不选中
        icCheckboxSign.isSelected = false

        //设置输入内容监听
        etInputPhone.addTextChangedListener(PhoneTextWatcher())
        etInputCode.addTextChangedListener(CodeTextWatcher())

        //图形验证码单例
        if (CaptchaView.instance == null) {
            // The null check happens outside the lock, so two threads could both build an
            // instance. Only the last assignment is kept.
            synchronized(CaptchaView::class.java) {
                CaptchaView.instance = CaptchaView()
            }
        }
        // The captcha is shared through a single instance, so the settings below overwrite
        // whatever an earlier screen set. The first bitmap is drawn as soon as it is configured.
        CaptchaView.instance.codeType = CaptchaView.CodeType.NUMBER
        captchaView = CaptchaView.instance.apply {
            width = 200
            height = 80
            backgroundColor = Color.WHITE
            codeLength = 4
            lineCount = 2
            fontSize = 50
            paddingX = 20
            paddingY = 20
            lineSpace = 45
            rotation = 15
            ivImageCode.setImageBitmap(createBitmap())
        }

        // The string has 22 characters: the text before the first 《 runs over indices 0–6, the
        // first bracketed title over 7–14, the space is 15, and the second title is 16–21. The
        // colour span covers 7–22, the user-agreement link covers 7–15, and the privacy link
        // covers 15–22, including the space.
        val spannableStrBuilder = SpannableString("我已阅读并同意《用户注册协议》 《隐私协议》")

        spannableStrBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#4fb7fc")),7, spannableStrBuilder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val userAgreementSpan= UserAgreementSpan(this)
        spannableStrBuilder.setSpan(userAgreementSpan, 7, 15,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val privacyPolicySpan= PrivacyPolicySpan(this)
        spannableStrBuilder.setSpan(privacyPolicySpan, 15, 22,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod, the clickable spans would not receive taps.
        tvSignProtocol.movementMethod= LinkMovementMethod.getInstance()
        tvSignProtocol.text=spannableStrBuilder
    }

    /**
     * The checks run in a fixed order: agreement checkbox, then phone format, then code. Each
     * failure shows a toast and returns before any request is made.
     */
    override fun onClick(view: View?) {
        when (view) {
            //协议点击事件
            llLoginProtocol -> {
                icCheckboxSign.isSelected = !icCheckboxSign.isSelected
            }
            //账号密码登录
            tvSignInPass->{
                val context: Context = getContext()
                context.startActivity(Intent(context, PassLoginActivity::class.java))
            }
            //验证码获取
            tvLoginGetVerify -> {
                val phone = etInputPhone.text.toString()
                if (!PhoneUtil.isPhoneNumber(phone)) {
                    ToastUtil.showToast("请输入正确的手机号！", 0)
                    return
                }
                // SMS mode asks the server for a code. Image-captcha mode only swaps the button
                // for the captcha image.
                if (loginMode == 1) {
                    loginViewModel.getVerifyCode(phone)
                } else {
                    tvLoginGetVerify.visibility = View.GONE
                    ivImageCode.visibility = View.VISIBLE
                }
            }
            //刷新图形验证码
            ivImageCode -> {
                // Tapping the image draws a fresh bitmap, which also replaces the code that the
                // next submit compares against.
                ivImageCode.setImageBitmap(captchaView?.createBitmap())
            }
            //登录
            tvSignInOperate -> {
                if (!icCheckboxSign.isSelected) {
                    ToastUtil.showToast("请同意下方协议", 0)
                    return
                }
                val phone = etInputPhone.text.toString()
                if (!PhoneUtil.isPhoneNumber(phone)) {
                    ToastUtil.showToast("请输入正确的手机号！", 0)
                    return
                }
                val code= etInputCode.text.toString()
                if (loginMode == 0) {
                    // The captcha is checked locally and ignores case: a drawn "aB3x" matches
                    // typed "AB3X". With codeType NUMBER, the case handling has no effect.
                    captchaCode=captchaView!!.code.lowercase(Locale.ROOT)
                    if(captchaCode!=code.lowercase(Locale.ROOT)){
                        ToastUtil.showToast("请输入正确的验证码！", 0)
                        return
                    }
                }else{
                    // In SMS mode, only the length is checked here. The server verifies the code
                    // itself.
                    if(code.length<4){
                        ToastUtil.showToast("请输入正确的验证码！", 0)
                        return
                    }
                }
                // The result comes back through the kind-0 observer, which saves the user and
                // opens MainActivity.
                loginViewModel.login(phone, code, loginMode)
            }
        }
    }

    /**
     * 输入手机号内容监听
     */
    inner class PhoneTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(
            s: CharSequence, start: Int,
            before: Int, count: Int
        ) = Unit

        override fun afterTextChanged(s: Editable) {
            // This only enables the button once 11 or more characters are entered. The real format
            // check is PhoneUtil.isPhoneNumber at click time.
            phoneValid = s.length >= 11
            refreshSubmitEnabled()
        }
    }

    /**
     * 输入验证码内容监听
     */
    inner class CodeTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(
            s: CharSequence, start: Int,
            before: Int, count: Int
        ) = Unit

        override fun afterTextChanged(s: Editable) {
            // At least 4 characters are required, the same minimum the SMS-mode submit check
            // enforces.
            codeValid = s.length > 3
            refreshSubmitEnabled()
        }
    }

    /**
     * 根据手机号码和验证码验证结果改变 提交按钮可点击状态
     */
    private fun refreshSubmitEnabled() {
        // Both watchers call this, so the button reflects the latest state of both fields
        // whichever one changed.
        tvSignInOperate.isEnabled = phoneValid && codeValid
    }

    /**
     * 倒计时60s
     */
    fun startCountDown() {
        // LoginResultObserver calls this after a successful code request. Every call builds and
        // starts a new timer.
        VerifyCodeTimer(this, 60000, 1000).start()
    }

    /**
     * 修改验证码按钮文字及是否可用
     */
    fun setVerifyButton(text: String, enable: Boolean) {
        tvLoginGetVerify.text = text
        tvLoginGetVerify.isEnabled = enable
    }

    /**
     * 刷新登录界面表现
     */
    fun refreshLoginViews() {

        if (showPassLogin) tvSignInPass.visibility = View.VISIBLE
        else tvSignInPass.visibility = View.GONE

        // INVISIBLE keeps the captcha image's layout space in image mode. GONE removes it in SMS
        // mode.
        if (loginMode == 0) ivImageCode.visibility = View.INVISIBLE
        else ivImageCode.visibility = View.GONE
    }
}
