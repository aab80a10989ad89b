/*
 * Loads the config through a lazily created repository and posts the Resource-wrapped result to
 * configResult. Each getConfig call starts a new request that reports to the same LiveData.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.repository.ConfigRepository
import base.state.Resource
import base.viewmodel.BaseViewModel
import com.market.banking.entity.ConfigBean
import common.util.launchRequest

class ConfigViewModel : BaseViewModel() {
    private val api: ConfigRepository by lazy { ConfigRepository() }
    val configResult = MutableLiveData<Resource<ConfigBean>>()
    fun getConfig() {
        launchRequest({ api.getConfig() }, configResult)
    }
}
