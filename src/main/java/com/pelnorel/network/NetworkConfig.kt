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
    fun amalSholehApi(): ApiServices {
        val retrofit =
            Retrofit.Builder()
                .baseUrl("http://secure.amalsholeh.com/api/v1/")
                .client(getInterceptor(null))
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        return retrofit.create(ApiServices::class.java)
    }

    fun memberApi(token: String?): ApiServices {
        val retrofit =
                Retrofit.Builder()
                .baseUrl("https://api.shop-backend.example/")
                .client(getInterceptor(token))
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        return retrofit.create(ApiServices::class.java)
    }

    fun api(): ApiServices {
        val retrofit =
            Retrofit.Builder()
                .baseUrl("https://api.shop-backend.example/")
                .client(getInterceptor(null))
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        return retrofit.create(ApiServices::class.java)
    }

    fun apiStock(): ApiServices {
        val retrofit =
            Retrofit.Builder()
                .baseUrl("https://stock.shop-backend.example/stok_manager/produk/")
                .client(getInterceptor(null))
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        return retrofit.create(ApiServices::class.java)
    }

    fun apiQiscus(): ApiServices {
        val retrofit =
            Retrofit.Builder()
                .baseUrl("https://qismo.qiscus.com/api/v1/")
                .client(getInterceptor(null))
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        return retrofit.create(ApiServices::class.java)
    }

    fun apiCour(): ApiServices {
        val retrofit =
            Retrofit.Builder()
                .baseUrl("https://api.shop-backend.example/ongkir/")
                .client(getInterceptor(null))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        return retrofit.create(ApiServices::class.java)
    }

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
