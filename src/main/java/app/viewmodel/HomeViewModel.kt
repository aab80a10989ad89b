package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.repository.LoanListRepository
import base.data.Resource
import base.viewmodel.BaseViewModel
import com.market.banking.entity.LoanData
import com.zensatra.base.entity.PageListData
import common.util.launchRequest

class HomeViewModel : BaseViewModel() {

    private val api: LoanListRepository by lazy { LoanListRepository() }
    val loanResult = MutableLiveData<Resource<PageListData<LoanData>>>()

    fun getLoanData(page: Int, pageSize: Int, type: Int, status: Int, alreadyReadData: Set<LoanData>) {
        launchRequest({ api.getLoanList(page, pageSize, type, status, alreadyReadData) }, loanResult)
    }

}
