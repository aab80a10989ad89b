/*
 * Requests the deletion of an account and exposes the request's progress as LiveData for a screen
 * to observe.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.repository.AccountDestroyRepository
import base.state.Resource
import base.viewmodel.BaseViewModel
import common.util.launchRequest

class AccountDestroyViewModel : BaseViewModel() {
    /**
     * Lazy, so it is built on the first destroyAccount call.
     */
    private val api: AccountDestroyRepository by lazy { AccountDestroyRepository() }
    val destroyResult = MutableLiveData<Resource<String>>()
    fun destroyAccount(accountId: String) {
        launchRequest({ api.destroy(accountId) }, destroyResult)
    }
}
