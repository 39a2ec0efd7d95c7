package com.landaren.combo.common

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.landaren.combo.net.Converters
import com.landaren.combo.net.IConverter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Reads every body as a BaseResponse: a requested BaseResponse<X> as it is, any other type X as
 * BaseResponse<X>. Untyped data (Object) stays a JsonElement, so its toString() is JSON.
 */
class NewInstanceResponseConverterFactory : IConverter.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun responseBodyConverter(type: Type, gson: Gson): IConverter.ResponseBodyConverter<*> {
        val isEnvelope = type == BaseResponse::class.java ||
                (type is ParameterizedType && type.rawType == BaseResponse::class.java)
        var dataType = if (isEnvelope) (type as? ParameterizedType)?.actualTypeArguments?.get(0) ?: Any::class.java else type
        if (dataType == Any::class.java) dataType = JsonElement::class.java
        val adapter = gson.getAdapter(TypeToken.getParameterized(BaseResponse::class.java, dataType)) as TypeAdapter<Any>
        return Converters.GsonResponseConverter(adapter, gson)
    }
}
