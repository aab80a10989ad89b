/*
 * Supports login with two independent requests. One fetches a verification code for a phone
 * number, and the other logs in with phone, code and type. Each publishes its Resource-wrapped
 * result to its own LiveData.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.repository.LoginRepository
import base.state.Resource
import base.viewmodel.BaseViewModel
import com.market.banking.entity.UserDataBean
import com.market.banking.entity.VerifyCodeBean
import common.util.launchRequest

class LoginViewModel : BaseViewModel() {
    private val api: LoginRepository by lazy { LoginRepository() }
    val loginResult = MutableLiveData<Resource<UserDataBean>>()
    fun login(phone: String, code: String, type: Int) {
        launchRequest({ api.login(phone, code, type) }, loginResult)
    }

    /**
     * Kept apart from loginResult, so observers of one request never see the other's states.
     */
    val verifyCodeResult = MutableLiveData<Resource<VerifyCodeBean>>()
    fun getVerifyCode(phone: String) {
        launchRequest({ api.getVerifyCode(phone) }, verifyCodeResult)
    }
}
