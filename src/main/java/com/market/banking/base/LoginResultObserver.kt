/*
 * Handles LiveData results from the login, code-request and config calls, with the numeric kind
 * choosing how each Resource state is handled. Loading states show a spinner and success or error
 * states dismiss it. Success writes back into BaseLoginActivity, either by starting the countdown,
 * saving the session and switching to MainActivity, or by setting loginMode and showPassLogin and
 * refreshing its views.
 */
package com.market.banking.base

import android.content.Intent
import androidx.lifecycle.Observer
import base.state.Resource
import base.state.ResultState
import common.util.AppUtil
import com.market.banking.entity.ConfigBean
import com.market.banking.entity.UserDataBean
import com.market.banking.entity.VerifyCodeBean
import com.market.banking.ui.activity.MainActivity
import com.umeng.analytics.MobclickAgent
import com.zensatra.base.activity.BaseActivity

/**
 * Kind must be 0, 1 or 2; any other value makes onChanged do nothing. A null showError suppresses
 * error messages just as false does.
 */
class LoginResultObserver<T>(private val kind:Int, private val activity: BaseActivity,
                             private val showError: Boolean?,private val loginActivity:BaseLoginActivity):
    Observer<T> {

    override fun onChanged(response: T) {
        when(kind){
            1->{
                when (response) {
                    is Resource.LoadingState -> activity.showLoading()
                    is Resource.ResourceSuccess -> {
                        // The countdown starts only when the response carries a non-empty phone.
                        // Otherwise the spinner is dismissed with no timer.
                        if (!(response.data as VerifyCodeBean).phone.isNullOrEmpty()) loginActivity.startCountDown()
                        activity.dismissLoading()
                    }
                    is Resource.ErrorState -> {
                        //显示错误信息
                        showError?.let {
                            // Error messages are shown only when showError is exactly true.
                            if (it) AppUtil.showErrorMessage(activity, response.error.errorMsg)
                        }
                        activity.dismissLoading()
                    }
                }
            }
            0->{
                when (response) {
                    is Resource.LoadingState -> activity.showLoading()
                    is Resource.ResourceSuccess -> {
                        // Save user session data and navigate user to the main screen
                        AppUtil.saveString("user_id",(response.data as UserDataBean).userId)
                        // Each saveString call casts data to UserDataBean again, so a differently
                        // typed payload fails with ClassCastException before navigation.
                        AppUtil.saveString("user_phone",(response.data as UserDataBean).account)
                        AppUtil.saveString("user_name",(response.data as UserDataBean).userName)

                        //保存手机号到友盟
                        MobclickAgent.onProfileSignIn((response.data as UserDataBean).account)

                        // AppUtil.fillIntentArguments runs before startActivity, so whatever it
                        // adds reaches MainActivity.
                        val intent = Intent(loginActivity, MainActivity::class.java)
                        AppUtil.fillIntentArguments(intent)
                        loginActivity.startActivity(intent)
                        // The login screen finishes so that Back from MainActivity does not return
                        // to it.
                        loginActivity.finish()
                        activity.dismissLoading()
                    }
                    is Resource.ErrorState -> {
                        //显示错误信息
                        showError?.let {
                            if (it) AppUtil.showErrorMessage(activity, response.error.errorMsg)
                        }
                        activity.dismissLoading()
                    }
                }
            }
            2->{
                when (response) {
                    is Resource.LoadingState -> {
                        // The full-page loading state appears only before the first success, so a
                        // repeated config load keeps the content on screen.
                        if (activity.resultState !== ResultState.SUCCESS) activity.showStateLoading()
                    }
                    is Resource.ResourceSuccess -> {
                        activity.showStateContent()
                        val loginModel=(response.data as ConfigBean).loginModel
                        // Config 1 gives captcha mode without the password entry, 2 gives SMS mode
                        // with it, and 3 gives captcha mode with it. Any other value leaves the
                        // current fields unchanged before the refresh.
                        when(loginModel){
                            1->{
                                //登录方式-图形验证码登录
                                loginActivity.loginMode = 0
                                loginActivity.showPassLogin = false
                            }
                            2->{
                                //登录方式-验证码登录
                                loginActivity.loginMode = 1
                                loginActivity.showPassLogin = true
                            }
                            3->{
                                //登录方式-图形验证码登录
                                loginActivity.loginMode = 0
                                loginActivity.showPassLogin = true
                            }
                        }
                        //刷新登录界面表现
                        loginActivity.refreshLoginViews()
                    }
                    is Resource.ErrorState -> {
                        //显示错误信息
                        showError?.let {
                            if (it) AppUtil.showErrorMessage(activity, response.error.errorMsg)
                        }
                        // The error page is shown only if no config has succeeded yet. The views
                        // are still refreshed so they match the default fields.
                        if (activity.resultState !== ResultState.SUCCESS) {
                            activity.showStateError(response.error.errorMsg)
                            //刷新登录View界面
                            loginActivity.refreshLoginViews()
                        }
                    }
                }
            }
        }
    }
}
