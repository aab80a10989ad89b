// Stand-in for RxHttp's OkHttpCompat in this project: checks a response's status before its
// body is read.
package rxhttp.wrapper

import okhttp3.Response
import okhttp3.ResponseBody
import rxhttp.wrapper.exception.HttpStatusCodeException

object OkHttpCompat {
    /** Returns the body of a successful response; any other status throws [HttpStatusCodeException]. */
    @JvmStatic
    fun throwIfFail(response: Response): ResponseBody {
        if (!response.isSuccessful) throw HttpStatusCodeException(response)
        return requireNotNull(response.body())
    }
}
