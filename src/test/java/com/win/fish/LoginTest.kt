/*
 * End-to-end login checks on Robolectric. Each test starts a login screen against AppRule's
 * per-test server and drives it through its views. Results are read from toasts, started intents,
 * the codes the server issued and the saved preferences. codeLogin waits for the screen's config,
 * type fills both fields, and assertLoggedIn waits for the switch to MainActivity.
 */
package com.win.fish

import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import base.state.ResultState
import com.app.login.widget.captcha.CaptchaView
import com.blankj.utilcode.util.SPUtils
import com.market.banking.ui.activity.LoginActivity
import com.market.banking.ui.activity.MainActivity
import com.market.banking.ui.activity.PassLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val app = AppRule()

    /** Starts the code login screen with [loginModel] from the server and waits for the config. */
    private fun codeLogin(loginModel: Int): LoginActivity {
        // Set before the activity is built, so the config the screen loads at start carries it.
        app.server.setLoginModel(loginModel)
        // setup drives the activity through create, start, resume and visible.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitFor { login.resultState == ResultState.SUCCESS }
        return login
    }

    private fun LoginActivity.type(phone: String, code: String) {
        findViewById<EditText>(R.id.et_input_phone).setText(phone)
        findViewById<EditText>(R.id.et_input_code).setText(code)
    }

    private fun LoginActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    private fun assertLoggedIn(screen: android.app.Activity, id: String, phone: String, name: String) {
        // Each nextStartedActivity call removes one intent, so intents started before
        // MainActivity's are dropped while polling.
        waitFor { shadowOf(screen).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertTrue(screen.isFinishing)
        val sp = SPUtils.getInstance()
        assertEquals(listOf(id, phone, name), listOf(sp.getString("user_id"), sp.getString("user_phone"), sp.getString("user_name")))
    }

    @Test
    fun smsCodeLoginEndToEnd() {
        val login = codeLogin(2)
        // Server login model 2 gives the screen loginMode 1, with the password link shown.
        assertEquals(1, login.loginMode)
        val passLink = login.findViewById<TextView>(R.id.tv_sign_in_pass)
        assertEquals(View.VISIBLE, passLink.visibility)
        passLink.performClick()
        // Checked now, because assertLoggedIn's polling would drop this intent.
        assertEquals(PassLoginActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)

        val getCode = login.findViewById<TextView>(R.id.tv_login_get_verify)
        login.type("13700000000", "")
        getCode.performClick()
        // The button turns disabled once the request is accepted and the countdown starts.
        waitFor { !getCode.isEnabled }
        assertTrue(getCode.text.endsWith("秒后重新获取"))
        // The code the server issued for that number; !! fails the test if none was sent.
        val code = app.server.sentCode("13700000000")!!

        login.type("13700000000", code)
        assertTrue(login.findViewById<View>(R.id.tv_sign_in_operate).isEnabled)
        // Ticks the agreement, which the login button checks before the phone number.
        login.click(R.id.ll_login_protocol)
        login.click(R.id.tv_sign_in_operate)
        assertLoggedIn(login, "u1001", "13700000000", "用户0000")

        // Moving the looper clock on by 61 s lets the countdown run out and restores the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(getCode.isEnabled)
        assertEquals("获取验证码", getCode.text.toString())
    }

    @Test
    fun captchaLoginChecksTheLatestPicture() {
        val login = codeLogin(1)
        // Model 1 gives loginMode 0: an image captcha and no password link.
        assertEquals(0, login.loginMode)
        assertEquals(View.GONE, login.findViewById<View>(R.id.tv_sign_in_pass).visibility)
        val picture = login.findViewById<ImageView>(R.id.iv_image_code)
        login.type("13800000000", "")
        // In this mode the get-code tap shows the picture and hides the get-code button.
        login.click(R.id.tv_login_get_verify)
        assertEquals(View.VISIBLE, picture.visibility)
        assertEquals(View.GONE, login.findViewById<View>(R.id.tv_login_get_verify).visibility)

        val old = CaptchaView.instance.code
        // Each tap redraws the code. A redraw repeats the old code only 1 time in 10,000, so the
        // loop ends quickly.
        while (CaptchaView.instance.code == old) picture.performClick()
        login.click(R.id.ll_login_protocol)
        login.type("13800000000", old)
        login.click(R.id.tv_sign_in_operate)
        // The superseded code is refused, because only the latest picture counts.
        assertEquals("请输入正确的验证码！", ShadowToast.getTextOfLatestToast())

        login.type("13800000000", CaptchaView.instance.code)
        login.click(R.id.tv_sign_in_operate)
        assertLoggedIn(login, "u1", "13800000000", "张三")
    }

    @Test
    fun codeLoginStopsOnBadInput() {
        val login = codeLogin(2)
        // Its second digit is 2, so the number is invalid and no code is requested.
        login.type("12345678901", "")
        login.click(R.id.tv_login_get_verify)
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast())
        assertEquals(null, app.server.sentCode("12345678901"))

        login.type("12345678901", "1234")
        login.click(R.id.tv_sign_in_operate)
        // The agreement is checked before the phone number.
        assertEquals("请同意下方协议", ShadowToast.getTextOfLatestToast())
        login.click(R.id.ll_login_protocol)
        login.click(R.id.tv_sign_in_operate)
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast())

        login.type("13800000000", "1234")
        login.click(R.id.tv_sign_in_operate)
        // A well-formed number with a code that was never issued is rejected by the server.
        waitForToast("验证码错误")
        assertFalse(login.isFinishing)
        // After a failed login the screen stays and starts nothing.
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun passwordLoginEndToEnd() {
        val login = Robolectric.buildActivity(PassLoginActivity::class.java).setup().get()
        val password = login.findViewById<EditText>(R.id.etPassword)
        val eye = login.findViewById<View>(R.id.icPWEyeCheck)
        // The eye toggles the password between visible and masked text.
        eye.performClick()
        assertTrue(password.transformationMethod is HideReturnsTransformationMethod)
        eye.performClick()
        assertTrue(password.transformationMethod is PasswordTransformationMethod)

        login.findViewById<EditText>(R.id.etPWPhone).setText("13800000000")
        password.setText("654321")
        val button = login.findViewById<View>(R.id.tvPWLoginIn)
        // The button is enabled once both fields hold text.
        assertTrue(button.isEnabled)
        button.performClick()
        // As on the code screen, the agreement comes first.
        assertEquals("请同意下方协议", ShadowToast.getTextOfLatestToast())
        login.findViewById<View>(R.id.llPWProtocol).performClick()
        button.performClick()
        waitForToast("账号或密码错误")
        assertFalse(login.isFinishing)

        // With the right password, the same account logs in.
        password.setText("123456")
        button.performClick()
        assertLoggedIn(login, "u1", "13800000000", "张三")
    }
}
