/*
 * Runs a suspend request and reports it to a LiveData as LoadingState, then success or ErrorState.
 * postValue can be called from any thread, but posts made close together may reach observers only
 * as the last value.
 */
package net.lorvinix

import com.zensatra.base.entity.BaseData
import androidx.lifecycle.MutableLiveData
import net.gardanex.NetException
import base.state.Resource
import kotlinx.coroutines.CancellationException

class LaunchVmRequest<T>(private val result: MutableLiveData<Resource<T>>, private val block: suspend () -> BaseData<T>) {

    suspend fun invokeSuspend(){
        // runCatching also catches CancellationException, so onFailure rethrows it to keep
        // coroutine cancellation from being reported as a network error.
        runCatching {
            // Posted before block runs; a throw from either one, other than cancellation, becomes ErrorState.
            result.postValue(Resource.LoadingState)
            block()
        }.onSuccess { response ->
            when{
                // A response whose dataRight() is false becomes an ErrorState carrying the
                // server's msg.
                response.dataRight() -> result.postValue(Resource.ResourceSuccess(response.data))
                else -> result.postValue(Resource.ErrorState(NetException(response.msg)))
            }
        }.onFailure { e ->
            if (e is CancellationException) throw e
            result.postValue(Resource.ErrorState(NetException(e)))
        }
    }
}
