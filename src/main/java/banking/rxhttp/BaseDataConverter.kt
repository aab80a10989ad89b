package banking.rxhttp

import com.zensatra.base.entity.BaseData
import h.a.a.a.o0.m.l1.b
import o.k.e.d
import o.k.l.l_2
import okhttp3.Response
import okhttp3.ResponseBody
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * [BaseData]数据转换器，用于解析okhttp的[Response]，返回T对象
 */
open class BaseDataConverter<T : Any> : o.k.i.a {

    val responseType: Type

    init {
        // T is read from the subclass's type argument, which is why converters are declared as
        // empty subclasses such as VerifyCodeConverter. A non-parameterized superclass makes
        // construction throw.
        val superClass = javaClass.genericSuperclass
        if (superClass is ParameterizedType) {
            responseType = m.h.b.e0.a.a(superClass.actualTypeArguments[0])
        } else throw RuntimeException("Missing type parameter.")
    }

    @Throws(o.k.f.b::class, o.k.f.c::class)
    override fun a(response: Response): T? {
        val type = d.a(BaseData::class.java, responseType)
        val body: ResponseBody = b.U(response)
        // Decryption stays on unless the request header data-decrypt is exactly "false".
        val isDecrypt = "false" != response.request().header("data-decrypt")
        l_2.d(response, null)
        val data: BaseData<T> = response.request().tag(o.k.c.a::class.java)!!.a(body, type, isDecrypt)
        val t = data.data
        // Any other code becomes an exception carrying the code, message and response, so data is
        // returned only on success.
        if (data.code != 1000000) {
            throw o.k.f.c(
                data.code.toString(),
                data.msg,
                response
            )
        }
        return t
    }
}
