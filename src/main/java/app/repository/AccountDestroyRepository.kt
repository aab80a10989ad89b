/*
 * Asks the server to delete the account for a phone number, sending a device id, and wraps the
 * returned string in a BaseData with a fixed code and message.
 */
package app.repository

import banking.rxhttp.BaseDataConverter
import com.zensatra.base.entity.BaseData
import common.util.AppUtil
import http.RxHttp
import http.asParser
import java.util.UUID

class AccountDestroyRepository {
    class AccountDestroyType : BaseDataConverter<String>()

    suspend fun destroy(phone: String): BaseData<String> {
        val result: String = RxHttp.get("https://api.app.example/s1/clientUser/accountDestroy")
            .add("deviceId", AppUtil.getString("user_id").ifEmpty {
                UUID.randomUUID().toString().apply {
                    AppUtil.putString("user_id", this)
                }
            })
            .add("phone", phone)
            .asParser(AccountDestroyType())
            .await()
        return BaseData(1000000, "", result)
    }
}
