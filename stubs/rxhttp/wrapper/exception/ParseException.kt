// Stand-in for RxHttp's ParseException in this project: a server-reported error with its code
// and message.
package rxhttp.wrapper.exception

import okhttp3.Response
import java.io.IOException

class ParseException(code: String, message: String?, val response: Response?) : IOException(message) {
    val errorCode: String = code
}
