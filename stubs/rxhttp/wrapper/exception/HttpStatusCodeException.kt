// Stand-in for RxHttp's HttpStatusCodeException in this project: an HTTP response whose status
// is not 2xx.
package rxhttp.wrapper.exception

import okhttp3.Response
import java.io.IOException

class HttpStatusCodeException(response: Response) :
    IOException("${response.code()} ${response.message()}".trim())
