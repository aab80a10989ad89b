/*
 * Fetches the application records for a phone number as a list of RecordBean and wraps that list
 * in a BaseData with a fixed code and message.
 */
package app.repository

import banking.rxhttp.BaseDataConverter
import com.market.banking.entity.RecordBean
import com.zensatra.base.entity.BaseData
import http.RxHttp
import http.asParser

class ApplyRecordRepository {
    class ApplyRecordType : BaseDataConverter<List<RecordBean>>()

    suspend fun getApplyRecordData(phone: String): BaseData<List<RecordBean>> {
        val list: List<RecordBean> = RxHttp.get("https://api.app.example/s1/order/demoList")
            .add("phone", phone)
            .asParser(ApplyRecordType())
            .await()
        return BaseData(1000000, "", list)
    }
}
