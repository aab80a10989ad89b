// Stand-in for RxHttp's StreamParser in this project: writes a response body to a file,
// reporting progress, and returns the file's path.
package rxhttp.wrapper.parse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.Response
import rxhttp.wrapper.OkHttpCompat
import rxhttp.wrapper.callback.FileOutputStreamFactory
import rxhttp.wrapper.entity.Progress

class StreamParser(
    private val factory: FileOutputStreamFactory,
    private val scope: CoroutineScope?,
    private val progress: ((Progress) -> Unit)?,
) : Parser<String> {

    override fun onParse(response: Response): String {
        val body = OkHttpCompat.throwIfFail(response)
        // -1 when the length is unknown; the fraction then stays 0 until the end.
        val total = body.contentLength()
        var current = 0L
        body.byteStream().use { input ->
            factory.open().use { output ->
                val buffer = ByteArray(8 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                    current += read
                    report(Progress(if (total > 0) current.toFloat() / total else 0f, current, total))
                }
            }
        }
        report(Progress(1f, current, if (total >= 0) total else current))
        return factory.path
    }

    /** Calls [progress] in [scope] when one is given, otherwise directly. */
    private fun report(value: Progress) {
        val callback = progress ?: return
        if (scope != null) scope.launch { callback(value) } else callback(value)
    }
}
