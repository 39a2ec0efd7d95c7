/*
 * Turns an HTTP response body into a value, either parsed as JSON through a Gson TypeAdapter or
 * read whole as text.
 */
package com.landaren.combo.net

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken

import okhttp3.ResponseBody

object Converters {

    /**
     * Json响应体转换器
     */
    class GsonResponseConverter<T>(
        private val typeAdapter: TypeAdapter<T>,
        private val gson: Gson
    ) : IConverter.ResponseBodyConverter<T>() {
        override fun convert(value: ResponseBody): T {
            // use closes the body once done, even when reading or the check below throws.
            return value.use { responseBody ->
                val jsonReader: JsonReader = gson.newJsonReader(responseBody.charStream())
                val result = typeAdapter.read(jsonReader)
                // Trailing content fails, e.g. a body with two JSON objects throws instead of
                // returning the first.
                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw JsonIOException("JSON document was not fully consumed.")
                }
                result
            }
        }
    }

    object StringResponseConverter : IConverter.ResponseBodyConverter<String>() {
        override fun convert(value: ResponseBody): String {
            return value.string()
        }
    }

}
