/*
 * Request states for LiveData. Each subclass is a Resource<Nothing>, so through covariance it fits
 * any Resource<T>.
 */
package base.state

import net.gardanex.NetException

/**
 * What a request posts to its LiveData: Loading first, then Success with the data or Error with a
 * [NetException] whose errorMsg is the text to show.
 */
abstract class Resource<out T> {
    object LoadingState : Resource<Nothing>()
    /**
     * data is typed Any?, so an observer casts it back itself, as ApplyRecordActivity does.
     */
    class ResourceSuccess(val data: Any?) : Resource<Nothing>()
    class ErrorState(val error: NetException) : Resource<Nothing>()
}

/** The state a screen's content is in. */
enum class ResultState { LOADING, SUCCESS, ERROR }
