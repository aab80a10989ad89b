/*
 * Fetches an account's apply records through a lazily created repository. It publishes the request
 * outcome, wrapped in Resource, to recordResult for observers.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.repository.ApplyRecordRepository
import base.state.Resource
import base.viewmodel.BaseViewModel
import com.market.banking.entity.RecordBean
import common.util.launchRequest

class ApplyRecordModel : BaseViewModel() {
    private val api: ApplyRecordRepository by lazy { ApplyRecordRepository() }
    val recordResult = MutableLiveData<Resource<List<RecordBean>>>()
    fun getRecordData(accountId: String) {
        launchRequest({ api.getApplyRecordData(accountId) }, recordResult)
    }
}
