/*
 * Builds ApiServices instances with Retrofit, one factory per base host, each wired with a Gson
 * converter and an OkHttpClient from getInterceptor. Every base URL first passes through url(), so
 * setting pelnorel.server sends all factories to that one server while keeping each base's path.
 * Only memberApi forwards a token, which the client then adds as a header on each request. Nothing
 * is cached: each call builds a new Retrofit and a new client, so a caller that wants one shared
 * instance must keep it itself.
 */
package com.pelnorel.network

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkConfig {
    /**
     * Points a server address at the host that the setting `pelnorel.server` names ("http://127.0.0.1:8080"):
     * its scheme and host replace the address's own, the path stays. Unset, the address stays as it is.
     */
    fun url(address: String): String {
        // The property is read on every call, so changing it affects only instances built
        // afterwards.
        val server = System.getProperty("pelnorel.server") ?: return address
        // Worked example: for apiStock's base, the first substringAfter drops the scheme and the
        // second keeps stok_manager/produk/. trimEnd leaves exactly one slash between the server
        // and that path. An address with nothing after its host yields just the server plus a
        // slash, which keeps the trailing slash Retrofit demands of a base URL.
        return server.trimEnd('/') + "/" + address.substringAfter("://").substringAfter("/", "")
    }

    fun amalSholehApi(): ApiServices {
        val retrofit =
            Retrofit.Builder()
                .baseUrl(url("http://secure.amalsholeh.com/api/v1/"))
                .client(getInterceptor(null))
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        return retrofit.create(ApiServices::class.java)
    }

    /**
     * This is the only factory that passes a token on. With a null token it builds the same client
     * and base as api().
     */
    fun memberApi(token: String?): ApiServices {
        val retrofit =
                Retrofit.Builder()
                .baseUrl(url("https://api.shop-backend.example/"))
                .client(getInterceptor(token))
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        return retrofit.create(ApiServices::class.java)
    }

    fun api(): ApiServices {
        val retrofit =
            Retrofit.Builder()
                .baseUrl(url("https://api.shop-backend.example/"))
                .client(getInterceptor(null))
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        return retrofit.create(ApiServices::class.java)
    }

    fun apiStock(): ApiServices {
        val retrofit =
            Retrofit.Builder()
                .baseUrl(url("https://stock.shop-backend.example/stok_manager/produk/"))
                .client(getInterceptor(null))
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        return retrofit.create(ApiServices::class.java)
    }

    fun apiQiscus(): ApiServices {
        val retrofit =
            Retrofit.Builder()
                .baseUrl(url("https://qismo.qiscus.com/api/v1/"))
                .client(getInterceptor(null))
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        return retrofit.create(ApiServices::class.java)
    }

    fun apiCour(): ApiServices {
        val retrofit =
            Retrofit.Builder()
                .baseUrl(url("https://api.shop-backend.example/ongkir/"))
                .client(getInterceptor(null))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        return retrofit.create(ApiServices::class.java)
    }

    /**
     * Returns a built client, not an interceptor. Since every factory calls this, the five-minute
     * connect, write and read timeouts apply to all of them.
     */
    private fun getInterceptor(token: String?): OkHttpClient {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
        // Keep the session token out of the request logs
        httpLoggingInterceptor.redactHeader("token")
        val client =
            OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)

        // Added after the logger, so it runs second among the application interceptors. header()
        // replaces any existing os or token value instead of adding a duplicate.
        client.addInterceptor(
            object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    val original = chain.request()
                    val requestBuilder =
                        original.newBuilder().header(
                            "os",
                            "android"
                        )
                    // A null token skips the header entirely.
                    token?.let {
                        requestBuilder.header("token", it)
                    }
                    val request = requestBuilder.build()
                    return chain.proceed(request)
                }
            }
        )
        return client.build()
    }
}
