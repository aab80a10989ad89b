/*
 * Requests one page of loan list data for a group and publishes the Resource-wrapped page to
 * loanResult.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.repository.LoanListRepository
import base.state.Resource
import base.viewmodel.BaseViewModel
import com.market.banking.entity.LoanData
import com.zensatra.base.entity.PageListData
import common.util.launchRequest

class HomeViewModel : BaseViewModel() {

    private val api: LoanListRepository by lazy { LoanListRepository() }
    val loanResult = MutableLiveData<Resource<PageListData<LoanData>>>()

    /**
     * All arguments go straight to the repository. alreadyReadData is the caller's own mutable
     * set, passed by reference rather than copied.
     */
    fun loadLoanData(groupId: Int, pageNo: Int, pageSize: Int, tempPageSize: Int, alreadyReadData: MutableSet<LoanData>) {
        launchRequest({ api.getLoanList(groupId, pageNo, pageSize, tempPageSize, alreadyReadData) }, loanResult)
    }

}
