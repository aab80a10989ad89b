// Stand-in for RxHttp's LogUtil in this project: logs a finished request at debug level.
package rxhttp.wrapper.utils

import android.util.Log
import okhttp3.Response

object LogUtil {
    @JvmStatic
    fun log(response: Response, body: String?) {
        val request = response.request()
        // Ignores body in this stub, unlike RxHttp, whose LogUtil also logs the response body.
        Log.d("RxHttp", "${request.method()} ${request.url()} -> ${response.code()}")
    }
}
