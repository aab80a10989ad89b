/*
 * Parses an OkHttp response whose body is a BaseData envelope and returns only its data payload.
 * The payload type is read once at construction from the subclass's generic superclass. onParse
 * then builds BaseData<T> from it, hands the body to the IConverter tagged on the request, and
 * throws ParseException unless the code is 1000000.
 */
package banking.rxhttp

import com.zensatra.base.entity.BaseData
import com.google.gson.reflect.TypeToken
import rxhttp.wrapper.OkHttpCompat
import rxhttp.wrapper.callback.IConverter
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.Parser
import rxhttp.wrapper.utils.LogUtil
import okhttp3.Response
import okhttp3.ResponseBody
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * [BaseData]数据转换器，用于解析okhttp的[Response]，返回T对象
 */
open class BaseDataConverter<T : Any> : Parser<T> {

    val responseType: Type

    /**
     * Creating BaseDataConverter itself rather than a subclass throws here, since its superclass
     * then carries no type argument.
     */
    init {
        val superClass = javaClass.genericSuperclass
        if (superClass is ParameterizedType) {
            responseType = TypeToken.get(superClass.actualTypeArguments[0]).type
        } else throw RuntimeException("Missing type parameter.")
    }

    @Throws(HttpStatusCodeException::class, ParseException::class)
    override fun onParse(response: Response): T? {
        val type = TypeToken.getParameterized(BaseData::class.java, responseType).type
        val body: ResponseBody = OkHttpCompat.throwIfFail(response)
        // Decryption stays on unless the header is exactly "false"; a missing header also
        // decrypts.
        val isDecrypt = "false" != response.request().header("data-decrypt")
        LogUtil.log(response, null)
        // The request must carry an IConverter tag, or the non-null assertion fails.
        val data: BaseData<T> = response.request().tag(IConverter::class.java)!!.convert(body, type, isDecrypt)
        val t = data.data
        if (data.code != 1000000) {
            throw ParseException(
                data.code.toString(),
                data.msg,
                response
            )
        }
        return t
    }
}
