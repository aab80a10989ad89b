// Stand-in for RxHttp's Progress in this project: how much of a download has been written.
package rxhttp.wrapper.entity

class Progress(val fraction: Float, val currentSize: Long, val totalSize: Long)
