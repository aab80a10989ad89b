package app.repository

import banking.rxhttp.BaseDataConverter
import com.market.banking.entity.UserDataBean
import com.market.banking.entity.VerifyCodeBean
import com.zensatra.base.entity.BaseData
import m.d.a.a.q
import o.f
import o.h_2
import java.util.UUID

class LoginRepository {

    class VerifyCodeConverter : BaseDataConverter<VerifyCodeBean>()

    class UserDataConverter : BaseDataConverter<UserDataBean>()

    /**
     * 发送验证码
     */
    suspend fun getVerifyCode(phone: String): BaseData<VerifyCodeBean> {
        val request = h_2.b("https://api.sample-host.example/s1/sms/sendSms")
        request.a_4.g("type", 2)
        request.a_4.g("phone", phone)
        val response = f.a(request, VerifyCodeConverter()).b()
        /**
         * BaseDataConverter throws when the server code is not 1000000, so a returned result is
         * always wrapped with that code and an empty message.
         */
        return BaseData(1000000, "", response)
    }

    /**
     * 短信验证码登录
     */
    suspend fun login(
        phone: String,  // 手机号码
        code: String,   // 短信验证码
        loginType: Int  // 登录类型
    ): BaseData<UserDataBean> {
        val url = "https://api.sample-host.example" + "/s1/clientUser/smsLogin/app"
        val request = h_2.b(url)
        request.a_4.g(
            "deviceId",
            q.t1("user_id").let {
                // The deviceId reuses the value saved under "user_id". On first use a random UUID
                // is created and stored, so later logins send the same id.
                if (it.isEmpty()) UUID.randomUUID().toString().also { uuid ->
                    q.e3("user_id", uuid)
                } else {
                    it
                }
            }
        )
        request.a_4.g("phone", phone)
        request.a_4.g("code", code)
        request.a_4.g("loginType", loginType)
        val response = f.a(request, UserDataConverter()).b()
        return BaseData(1000000, "", response)
    }

}
