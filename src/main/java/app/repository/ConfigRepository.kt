/*
 * Loads the app's version configuration, identifying the client by package name, stored location,
 * distribution channel, device id and the "Android" platform, then wraps the parsed ConfigBean in
 * a BaseData with a fixed code and message.
 */
package app.repository

import app.ui.main.ChannelHelper
import banking.rxhttp.BaseDataConverter
import com.market.banking.entity.ConfigBean
import com.zensatra.base.entity.BaseData
import common.util.AppUtil
import http.RxHttp
import http.asParser
import http.timeout
import java.util.UUID

class ConfigRepository {
    class ConfigType : BaseDataConverter<ConfigBean>()

    suspend fun getConfig(): BaseData<ConfigBean> {
        val result = RxHttp.get("https://api.app.example/s1/apps/version/config")
            .add("appKey", AppUtil.getApp().getPackageName())
            .add("city", AppUtil.getString("user_location"))
            .add("appMarket", ChannelHelper.getChannel())
            .add("deviceId", AppUtil.getString("user_id").ifEmpty {
                UUID.randomUUID().toString().apply {
                    AppUtil.putString("user_id", this)
                }
            })
            .add("platform", "Android")
            .asParser(ConfigType())
            .timeout(8000L)
            .await()
        return BaseData(1000000, "", result)
    }
}
