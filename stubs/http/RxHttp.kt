// Stand-in for the RxHttp request library in this project: builds GET requests on OkHttp and
// awaits them through a Parser.
package http

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import rxhttp.IAwait
import rxhttp.wrapper.callback.IConverter
import rxhttp.wrapper.converter.GsonConverter
import rxhttp.wrapper.parse.Parser
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

/** Hosts whose prefix is replaced by the system property `api.base` when it is set. */
private val API_HOSTS = listOf("https://api.app.example", "https://api.sample-host.example")

private val client = OkHttpClient()

class RxHttp private constructor(private val url: String) {
    private val params = ArrayList<Pair<String, Any?>>()

    /** Adds a query parameter; parameters keep the order they are added in. */
    fun add(key: String, value: Any?): RxHttp = apply { params.add(key to value) }

    internal fun buildRequest(): Request {
        val builder = HttpUrl.get(resolve(url)).newBuilder()
        params.forEach { (key, value) -> builder.addQueryParameter(key, value?.toString()) }
        return Request.Builder()
            .url(builder.build())
            .tag(IConverter::class.java, GsonConverter())
            .build()
    }

    companion object {
        @JvmStatic
        fun get(url: String): RxHttp = RxHttp(url)

        private fun resolve(url: String): String {
            val base = System.getProperty("api.base") ?: return url
            val host = API_HOSTS.firstOrNull { url.startsWith(it) } ?: return url
            return base + url.substring(host.length)
        }
    }
}

/** Runs the request with the shared client and parses the response, which is then closed. */
private data class CallAwait<T>(
    private val request: Request,
    private val parser: Parser<T>,
    val timeoutMillis: Long = 0,
    val context: CoroutineContext = Dispatchers.IO,
) : IAwait<T> {
    override suspend fun await(): T = withContext(context) {
        val callClient = if (timeoutMillis > 0) {
            client.newBuilder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build()
        } else client
        try {
            callClient.newCall(request).execute().use { parser.onParse(it) }
        } catch (e: InterruptedIOException) {
            // OkHttp's call timeout fails with a plain InterruptedIOException("timeout").
            if (timeoutMillis <= 0 || e is SocketTimeoutException) throw e
            throw SocketTimeoutException(e.message).apply { initCause(e) }
        }
    }
}

/**
 * timeout and flowOn cast to this class, so they fail with ClassCastException on any other IAwait,
 * while RxHttp's versions wrap any IAwait.
 */
fun <T> RxHttp.asParser(parser: Parser<T>): IAwait<T> = CallAwait(buildRequest(), parser)

/** Fails with [SocketTimeoutException] when the request (made by [asParser]) takes longer than [millis]. */
fun <T> IAwait<T>.timeout(millis: Long): IAwait<T> = (this as CallAwait<T>).copy(timeoutMillis = millis)

/** Runs the request (made by [asParser]) in [context]. */
fun <T> IAwait<T>.flowOn(context: CoroutineContext): IAwait<T> = (this as CallAwait<T>).copy(context = context)
