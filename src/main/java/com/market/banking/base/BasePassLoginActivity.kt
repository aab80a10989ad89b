/*
 * Drives a phone-and-password login screen: it binds the views, tracks whether each field is long
 * enough to enable the login button, validates again on click and sends the credentials to
 * LoginViewModel. The result arrives through the view model's loginResult LiveData, which
 * LoginResultObserver turns into a loading dialog, an error toast, or a stored session and a jump
 * to MainActivity. initViews must run before any text watcher or click fires, since they all touch
 * the lateinit views.
 */
package com.market.banking.base

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.ui.common.PassPrivacyPolicySpan
import app.ui.common.PassUserAgreementSpan
import app.viewmodel.LoginViewModel
import com.market.banking.entity.UserDataBean
import com.market.banking.ui.activity.MainActivity
import com.market.banking.ui.activity.PassLoginActivity
import com.umeng.analytics.MobclickAgent
import com.win.fish.R
import com.zensatra.base.activity.BaseActivity
import base.state.Resource
import com.base.lib.util.StatusBarUtil
import common.util.AppUtil
import common.util.PhoneUtil
import common.util.ToastUtil

abstract class BasePassLoginActivity : MyBaseActivity() {

    /**
     * Set only by the two text watchers and read only by updateLoginButton, so the button reflects
     * the latest edit of each field.
     */
    var phoneValid: Boolean = false
    var passwordValid: Boolean = false
    lateinit var viewModel: LoginViewModel

    lateinit var protocolLayout: LinearLayout
    lateinit var loginButton: TextView
    lateinit var eyeCheck: ImageView
    lateinit var protocolCheckbox: ImageView
    lateinit var phoneInput: EditText
    lateinit var passwordInput: EditText
    lateinit var signProtocolText: TextView

    /**
     * Both activity arguments are the same instance when created in initViewModel; the split only
     * changes which type each call goes through.
     */
    private class LoginResultObserver<T>(
        val baseActivity: BaseActivity,
        val showError: Boolean?,
        private val loginActivity: BasePassLoginActivity
    ) : Observer<T> {
        override fun onChanged(t: T) {
            // Every value on loginResult is expected to be a Resource; a null value matches no
            // branch and does nothing.
            val resource: Resource<*>? = t as Resource<*>?
            when (resource) {
                is Resource.LoadingState -> baseActivity.showLoading()
                is Resource.ErrorState -> {
                    // Boxed Boolean, so only an explicit true shows the toast; null counts as
                    // false.
                    if (showError == true) {
                        AppUtil.showToast(baseActivity, resource.error.errorMsg)
                    }
                    baseActivity.dismissProgressDialog()
                }
                is Resource.ResourceSuccess -> {
                    // Profile fields are saved before MainActivity starts so that screen can read
                    // the logged-in user's id, phone and name.
                    val data = resource.data as UserDataBean
                    AppUtil.putValue("user_id", data.userId)
                    AppUtil.putValue("user_phone", data.account)
                    AppUtil.putValue("user_name", data.userName)
                    MobclickAgent.onProfileSignIn(data.account)
                    val intent = Intent(loginActivity, MainActivity::class.java)
                    AppUtil.fillIntentArguments(intent)
                    loginActivity.startActivity(intent)
                    // Finishing removes this screen, so Back from MainActivity does not return to
                    // the login form.
                    loginActivity.finish()
                    baseActivity.dismissProgressDialog()
                }
            }
        }
    }

    override fun isTitleVisible(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pass_login
    }

    override fun getPageTitle(): String? {
        return null
    }

    override fun initViews() {
        // Assumes the concrete subclass is PassLoginActivity; any other subclass fails this cast
        // before any view is bound.
        val activity = this as PassLoginActivity
        activity.protocolLayout = activity.findViewById<LinearLayout>(R.id.llPWProtocol)
        activity.loginButton = activity.findViewById<TextView>(R.id.tvPWLoginIn)
        activity.eyeCheck = activity.findViewById<ImageView>(R.id.icPWEyeCheck)
        activity.protocolCheckbox = activity.findViewById<ImageView>(R.id.icPWCheckbox)
        activity.phoneInput = activity.findViewById<EditText>(R.id.etPWPhone)
        activity.passwordInput = activity.findViewById<EditText>(R.id.etPassword)
        activity.signProtocolText = activity.findViewById<TextView>(R.id.tvPWSignProtocol)

        val window = window
        // On API 21 and above the layout is drawn under a transparent status bar; older versions
        // fall back to the translucent-status flag.
        if (Build.VERSION.SDK_INT >= 21) {
            // 去掉透明状态栏标志，让布局延伸到状态栏下方，同时设置顶部状态栏颜色为透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            val attributes = window.attributes
            attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        }
        // Requests dark status bar icons, since the bar itself is transparent over the page
        // background.
        StatusBarUtil.setLightStatusBar(this, true)
        initToolbar()

        // Only these three views route to onClick; the checkbox icon itself toggles only when its
        // surrounding layout is tapped.
        AppUtil.setClickListeners(this, protocolLayout, loginButton, eyeCheck)
        // Starts disabled because both validity flags start false and nothing has been typed yet.
        loginButton.isEnabled = false
        protocolCheckbox.isSelected = false
        eyeCheck.isSelected = false
        phoneInput.addTextChangedListener(PhoneTextWatcher())
        passwordInput.addTextChangedListener(PasswordTextWatcher())

        val spannableString = SpannableString("我已阅读并同意《用户注册协议》 《隐私协议》")
        // Colours everything from index 7 to the end, covering both agreement links.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#4fb7fc")),
            7,
            spannableString.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Clickable range 7 to 15 opens the user agreement; the ranges must change if the text
        // above is edited.
        spannableString.setSpan(
            PassUserAgreementSpan(this),
            7,
            15,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Clickable range 15 to 22 opens the privacy policy; index 22 equals the string's length.
        spannableString.setSpan(
            PassPrivacyPolicySpan(this),
            15,
            22,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Without LinkMovementMethod the clickable spans would not react to taps.
        signProtocolText.movementMethod = LinkMovementMethod.getInstance()
        signProtocolText.text = spannableString
    }

    override fun initListeners() {

    }

    override fun initData() {

    }

    override fun initViewModel() {
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        viewModel.loginResult.observe(
            this,
            LoginResultObserver(this, true, this)
        )
    }

    override fun onClick(v: View) {
        // Selection state on the ImageViews stands in for checked state; their drawables
        // presumably switch on it.
        if (v == protocolLayout) {
            protocolCheckbox.isSelected = !protocolCheckbox.isSelected
        } else if (v == eyeCheck) {
            eyeCheck.isSelected = !eyeCheck.isSelected
            // Selected means visible: HideReturnsTransformationMethod shows the plain text,
            // PasswordTransformationMethod masks it.
            if (eyeCheck.isSelected) {
                passwordInput.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                passwordInput.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        } else if (v == loginButton) {
            // Checks run in order and stop at the first failure: agreement, then phone format,
            // then password length.
            if (!protocolCheckbox.isSelected) {
                ToastUtil.show("请同意下方协议", Toast.LENGTH_SHORT)
                return
            }
            var phone = phoneInput.text.toString()
            // A stricter check than the watcher's length test, since eleven characters of any kind
            // enable the button.
            if (!PhoneUtil.isMobile(phone)) {
                ToastUtil.show("请输入正确的手机号！", Toast.LENGTH_SHORT)
                return
            }
            var password = passwordInput.text.toString()
            if (TextUtils.isEmpty(password) || password.length < 5) {
                ToastUtil.show("密码至少为6位！", Toast.LENGTH_SHORT)
                return
            }
            // The outcome arrives through loginResult, observed in initViewModel.
            viewModel!!.login(phone, password, 2)
        }
    }

    inner class PhoneTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // Length only, for example an 11-character entry enables this flag whatever the
            // characters are.
            phoneValid = s.length >= 11
            updateLoginButton(this@BasePassLoginActivity)
        }

    }

    inner class PasswordTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // Six or more characters: a 5-character password leaves the button disabled.
            passwordValid = s.length > 5
            updateLoginButton(this@BasePassLoginActivity)
        }
    }

    companion object {
        /**
         * The button is enabled only while both fields pass their length tests; either watcher
         * calls this after every edit.
         */
        fun updateLoginButton(activity: BasePassLoginActivity) {
            activity.loginButton.isEnabled = activity.phoneValid && activity.passwordValid
        }
    }
}
