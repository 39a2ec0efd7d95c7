package com.landaren.combo.net

import com.google.gson.Gson
import java.lang.reflect.Type
import okhttp3.ResponseBody

/** Converts response bodies to the type a request or callback asks for. */
interface IConverter {
    abstract class ResponseBodyConverter<T> {
        abstract fun convert(value: ResponseBody): T
    }

    /** Gives a converter for a type, or null to let the next factory try. */
    interface Factory {
        fun responseBodyConverter(type: Type, gson: Gson): ResponseBodyConverter<*>?
    }
}
