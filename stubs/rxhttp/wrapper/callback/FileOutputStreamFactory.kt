// Stand-in for RxHttp's FileOutputStreamFactory in this project: opens the file a download is
// written to.
package rxhttp.wrapper.callback

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class FileOutputStreamFactory(val path: String) {
    /** Opens [path] for writing, creating its parent directories. */
    fun open(): OutputStream {
        val file = File(path)
        file.parentFile?.mkdirs()
        return FileOutputStream(file)
    }
}
