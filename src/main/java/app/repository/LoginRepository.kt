/*
 * Wraps two SMS endpoints as suspend calls, one requesting a verification code and one logging in
 * with it. Each sends a GET, parses the body through a BaseDataConverter subclass that throws on a
 * failing code, and rewraps the payload in a BaseData with the code that converter accepts and an
 * empty message.
 */
package app.repository

import banking.rxhttp.BaseDataConverter
import com.market.banking.entity.UserDataBean
import com.market.banking.entity.VerifyCodeBean
import com.zensatra.base.entity.BaseData
import common.util.AppUtil
import http.RxHttp
import http.asParser
import java.util.UUID

class LoginRepository {

    /**
     * Empty subclasses fix the type argument, so the converter's init can read it from the generic
     * superclass.
     */
    class VerifyCodeConverter : BaseDataConverter<VerifyCodeBean>()

    class UserDataConverter : BaseDataConverter<UserDataBean>()

    /**
     * 发送验证码
     */
    suspend fun getVerifyCode(phone: String): BaseData<VerifyCodeBean> {
        val request = RxHttp.get("https://api.sample-host.example/s1/sms/sendSms")
        request.add("type", 2)
        request.add("phone", phone)
        val response = request.asParser(VerifyCodeConverter()).await()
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
        val request = RxHttp.get(url)
        request.add(
            "deviceId",
            AppUtil.getString("user_id").let {
                // On first login no id is stored, so a random UUID is saved under user_id and
                // every later login sends that same deviceId.
                if (it.isEmpty()) UUID.randomUUID().toString().also { uuid ->
                    AppUtil.putString("user_id", uuid)
                } else {
                    it
                }
            }
        )
        request.add("phone", phone)
        request.add("code", code)
        request.add("loginType", loginType)
        val response = request.asParser(UserDataConverter()).await()
        return BaseData(1000000, "", response)
    }

}
