/*
 * Connects a view model's suspend API call to a LiveData of Resource.
 */
package common.util

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.state.Resource
import base.viewmodel.BaseViewModel
import com.zensatra.base.entity.BaseData
import kotlinx.coroutines.launch
import net.lorvinix.LaunchVmRequest

/**
 * Runs [block] in the view model's scope and posts its states to [result].
 */
fun <T> BaseViewModel.launchRequest(block: suspend () -> BaseData<T>, result: MutableLiveData<Resource<T>>) {
    // viewModelScope cancels the coroutine when the view model is cleared, so a request that
    // outlives its screen is dropped.
    viewModelScope.launch { LaunchVmRequest(result, block).invokeSuspend() }
}
