// Stand-in for RxHttp's IAwait in this project: a request result that is awaited in a coroutine.
package rxhttp

interface IAwait<T> {
    suspend fun await(): T
}
