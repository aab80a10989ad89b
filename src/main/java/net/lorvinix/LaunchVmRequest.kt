package net.lorvinix

import com.zensatra.base.entity.BaseData
import k.n.t
import net.gardanex.NetException
import net.state.Resource

class LaunchVmRequest<T>(private val result: t<Resource<T>>, private val block: suspend () -> BaseData<T>) {

    suspend fun invokeSuspend(){
        runCatching {
            // Posted before block runs; a throw from either one becomes ErrorState.
            result.h(Resource.LoadingState)
            block()
        }.onSuccess { response ->
            when{
                // If the dataRight() check fails, response.msg is reported as the error.
                response.dataRight() -> result.h(Resource.ResourceSuccess(response.data))
                else -> result.h(Resource.ErrorState(NetException(response.msg)))
            }
        }.onFailure { e ->
            result.h(Resource.ErrorState(NetException(e)))
        }
    }
}
