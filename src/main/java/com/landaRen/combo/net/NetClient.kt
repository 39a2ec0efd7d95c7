/*
 * Runs HTTP requests over OkHttp and turns each response body into the type the caller names. A
 * NetClient holds client-wide tweaks and converter factories, and url() starts an
 * InitiatedRequest. That request stacks its own client and request tweaks, gets its OkHttpClient
 * from newClient and converts bodies through converter. Every client is derived from one base
 * client kept in the companion, so all share its connection pool until resetKeepAliveConnectTime
 * drops it. Asynchronous calls find the body type by walking the callback's class hierarchy with
 * callbackType.
 */
package com.landaren.combo.net

import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.util.concurrent.TimeUnit
import com.google.gson.reflect.TypeToken
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient

/**
 * OkHttp client that converts response bodies to the type a request or callback names:
 * String as text, else through the added converter factories, else through Gson.
 */
class NetClient private constructor(
    private val clientProvider: ((OkHttpClient.Builder) -> OkHttpClient.Builder)?,
    private val factories: List<IConverter.Factory>
) {

    fun url(url: String): InitiatedRequest = InitiatedRequest(this, url)

    /**
     * Layers the client-wide provider first and the per-request one second, so the request's
     * setting wins where both touch the same option; newBuilder keeps the base client's connection
     * pool.
     */
    internal fun newClient(extra: ((OkHttpClient.Builder) -> OkHttpClient.Builder)?): OkHttpClient {
        var builder = baseClient().newBuilder()
        clientProvider?.let { builder = it(builder) }
        extra?.let { builder = it(builder) }
        return builder.build()
    }

    /**
     * Takes the first match: String gets the text converter, then each factory in the order added
     * may claim the type, and anything left gets Gson's adapter for it.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> converter(type: Type): IConverter.ResponseBodyConverter<T> {
        if (type == String::class.java) return Converters.StringResponseConverter as IConverter.ResponseBodyConverter<T>
        for (factory in factories) {
            factory.responseBodyConverter(type, gson)?.let { return it as IConverter.ResponseBodyConverter<T> }
        }
        return Converters.GsonResponseConverter(gson.getAdapter(TypeToken.get(type)) as com.google.gson.TypeAdapter<T>, gson)
    }

    open class InitiatedRequest(val netClient: NetClient, val url: String) {
        private var clientConfig: ((OkHttpClient.Builder) -> OkHttpClient.Builder)? = null
        private var requestConfig: ((OkHttpRequestBuilder) -> OkHttpRequestBuilder)? = null

        open fun withClientConfig(newClientProvider: (OkHttpClient.Builder) -> OkHttpClient.Builder): InitiatedRequest {
            clientConfig = newClientProvider
            return this
        }

        open fun withRequestConfig(requestBuilderProvider: (OkHttpRequestBuilder) -> OkHttpRequestBuilder): InitiatedRequest {
            requestConfig = requestBuilderProvider
            return this
        }

        /**
         * The call is built fresh each time, so execute and enqueue both see the latest
         * withClientConfig and withRequestConfig.
         */
        private fun newCall(): Call {
            var builder = OkHttpRequestBuilder(url)
            requestConfig?.let { builder = it(builder) }
            return netClient.newClient(clientConfig).newCall(builder.build())
        }

        /** Runs the request on the calling thread. */
        open fun <T : Any?> execute(type: Class<T>): Response<T> {
            newCall().execute().use { response ->
                return toResponse(response, netClient.converter(type))
            }
        }

        /** Runs the request on OkHttp's threads; the body type is the callback's type argument. */
        open fun <T : Any?> enqueue(callback: ICallback<T>) {
            val type = callbackType(callback.javaClass)
            val call = newCall()
            val iCall = object : ICall<T> {
                override val url: String get() = this@InitiatedRequest.url
                override fun cancel() = call.cancel()
            }
            call.enqueue(object : okhttp3.Callback {
                override fun onFailure(call: Call, e: IOException) = callback.onFailure(iCall, e)

                override fun onResponse(call: Call, response: okhttp3.Response) {
                    // Conversion errors go to onFailure instead of escaping on OkHttp's thread;
                    // onResponse is called outside the try, so an exception thrown by the callback
                    // itself is not turned into a failure.
                    val converted = try {
                        response.use { toResponse(it, netClient.converter<T>(type)) }
                    } catch (t: Throwable) {
                        callback.onFailure(iCall, t)
                        return
                    }
                    callback.onResponse(iCall, converted)
                }
            })
        }

        /**
         * contentLength is -1 when the length is unknown, so such bodies are still converted; code
         * and headers are kept for every answer.
         */
        private fun <T> toResponse(response: okhttp3.Response, converter: IConverter.ResponseBodyConverter<T>): Response<T> {
            val body = response.body
            // Only a successful answer's body is converted; others arrive with a null body.
            val value = if (!response.isSuccessful || body == null || body.contentLength() == 0L) null else converter.convert(body)
            return Response(response.code, response.headers.toMultimap(), value)
        }
    }

    class Builder {
        private var clientProvider: ((OkHttpClient.Builder) -> OkHttpClient.Builder)? = null
        private val factories = ArrayList<IConverter.Factory>()

        fun configClient(provider: (OkHttpClient.Builder) -> OkHttpClient.Builder): Builder {
            clientProvider = provider
            return this
        }

        fun addResponseConverterFactory(factory: IConverter.Factory): Builder {
            factories.add(factory)
            return this
        }

        fun build(): NetClient = NetClient(clientProvider, factories)
    }

    companion object {
        private val gson = Gson()

        /** Seconds an idle connection is kept; the config's http_keep_alive_time resets it. */
        @Volatile
        var keepAliveConnectTime = 300
            private set

        @Volatile
        private var base: OkHttpClient? = null

        /**
         * The pool keeps up to 5 idle connections for keepAliveConnectTime seconds, read when the
         * base client is built; being synchronized with the reset, a build never interleaves with
         * it.
         */
        @Synchronized
        private fun baseClient(): OkHttpClient = base ?: OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(5, keepAliveConnectTime.toLong(), TimeUnit.SECONDS))
            .build().also { base = it }

        /** Clients built from now on keep idle connections for the given seconds. */
        @JvmStatic
        @Synchronized
        fun resetKeepAliveConnectTime(seconds: Int) {
            // Clearing base makes the next baseClient call build a new client and pool with the
            // new time; clients built earlier keep their old pool.
            keepAliveConnectTime = seconds
            base = null
        }

        /** The type argument that the callback's class gives to ICallback's T. */
        internal fun callbackType(cls: Class<*>): Type {
            return findArg(cls, emptyMap()) ?: Any::class.java
        }

        /**
         * Walks up through superclasses and interfaces, carrying what each level's type variables
         * are bound to. For example, take class B : A<String> and class A<X> : ICallback<List<X>>.
         * B's superclass A<String> binds X to String, so A's interface ICallback<List<X>> yields
         * List<String>. The result is null when no path reaches ICallback.
         */
        private fun findArg(type: Type, bindings: Map<TypeVariable<*>, Type>): Type? {
            val raw = (if (type is ParameterizedType) type.rawType else type) as? Class<*> ?: return null
            val own = HashMap<TypeVariable<*>, Type>()
            if (type is ParameterizedType) {
                raw.typeParameters.forEachIndexed { i, v -> own[v] = substitute(type.actualTypeArguments[i], bindings) }
            }
            // If ICallback is reached without arguments, own is empty and this gives null, which
            // callbackType turns into Object.
            if (raw == ICallback::class.java) return own[raw.typeParameters[0]]
            val supers = listOfNotNull(raw.genericSuperclass) + raw.genericInterfaces
            for (s in supers) findArg(s, own)?.let { return it }
            return null
        }

        /**
         * A type variable with no binding becomes Object; parameterized types are rebuilt with
         * their arguments substituted.
         */
        private fun substitute(type: Type, bindings: Map<TypeVariable<*>, Type>): Type = when (type) {
            is TypeVariable<*> -> bindings[type] ?: Any::class.java
            is ParameterizedType -> TypeToken.getParameterized(
                type.rawType, *type.actualTypeArguments.map { substitute(it, bindings) }.toTypedArray()
            ).type
            else -> type
        }
    }
}
