// Stand-in for RxHttp's GsonConverter in this project: reads a UTF-8 JSON body with Gson
// (the API sends plain JSON, so needDecodeResult has nothing to decode).
package rxhttp.wrapper.converter;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;
import rxhttp.wrapper.callback.IConverter;

public class GsonConverter implements IConverter {
    private final Gson gson = new Gson();

    /** A JSON syntax error surfaces as Gson's JsonSyntaxException. */
    @Override
    public <T> T convert(ResponseBody body, Type type, boolean needDecodeResult) throws IOException {
        String json = new String(body.bytes(), StandardCharsets.UTF_8);
        return gson.fromJson(json, type);
    }
}
