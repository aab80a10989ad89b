/*
 * Fetches one page of loan products for a group and city, then reconciles it with a caller-owned
 * set of carried-over items. The method may clear that set or append its items to the page.
 * Because the set is changed in place, its state carries from one call to the next.
 */
package app.repository

import android.text.TextUtils
import com.blankj.utilcode.util.CollectionUtils
import banking.rxhttp.BaseDataConverter
import com.market.banking.entity.LoanData
import com.zensatra.base.entity.BaseData
import com.zensatra.base.entity.PageListData
import kotlinx.coroutines.delay
import common.util.AppUtil
import common.util.LogUtil
import http.RxHttp
import http.asParser

class LoanListRepository {
    class LoanListType : BaseDataConverter<PageListData<LoanData>>()

    suspend fun getLoanList(
        groupId: Int,
        pageNo: Int,
        pageSize: Int,
        tempPageSize: Int,
        loanDataMutableList: MutableSet<LoanData>
    ): BaseData<PageListData<LoanData>> {
        LogUtil.log(
            "定位",
            "是否定位错误${AppUtil.getBoolean("user_location_is_error", false)}"
        )
        LogUtil.log(
            "定位",
            "是否定位为空${AppUtil.getString("user_location")}"
        )
        /**
         * When the location is neither flagged as an error nor stored yet, the call suspends for 3
         * seconds. The city sent below is read only after that wait, so it can pick up a value
         * stored in the meantime.
         */
        if (!AppUtil.getBoolean("user_location_is_error", false) && TextUtils.isEmpty(
                AppUtil.getString(
                    "user_location"
                )
            )
        ) {
            LogUtil.log("定位", "定位未获取到数据")
            delay(3000)
        }
        val pageListData = RxHttp.get("https://api.app.example/s3/product/group/redirectv2")
            .add("groupId", groupId)
            .add("pageNo", pageNo)
            .add("pageSize", pageSize)
            .add("city", AppUtil.getString("user_location"))
            .asParser(LoanListType())
            .await()
        /**
         * Merge only runs for a page holding exactly tempPageSize items and when both lists are
         * non-empty.
         */
        if (CollectionUtils.isNotEmpty(pageListData.list) && pageListData.list.size == tempPageSize && CollectionUtils.isNotEmpty(
                loanDataMutableList
            )
        ) {
            // If the carried set is already as large as a full page, it is dropped and the page is
            // returned unchanged.
            if (loanDataMutableList.size == tempPageSize) {
                loanDataMutableList.clear()
            } else {
                val pageList = pageListData.list
                val mergedList: MutableList<LoanData> = if (pageList == null) {
                    ArrayList()
                } else {
                    // Copies the page and removes items equal to carried entries; the carried
                    // items are then appended at the end. For example, with tempPageSize 10, page
                    // A–J and set {C, X}, the result is A, B, D–J followed by C, X, which is 11
                    // items.
                    ArrayList<LoanData>(pageList).apply {
                        loanDataMutableList.forEach { t -> remove(t) }
                    }
                }
                mergedList.addAll(loanDataMutableList)
                pageListData.list = mergedList
            }
        } else {
            // In every other case, such as a short or empty page, the carried set is emptied and
            // the page is returned as fetched.
            loanDataMutableList.clear()
        }
        return BaseData(1000000, "", pageListData)
    }
}
