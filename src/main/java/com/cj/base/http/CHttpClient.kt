/*
 * Sets up networking: one OkHttp client adds the stored login token to every request, a second
 * function returns an unbuilt builder with no token header, and Retrofit wraps a client to create
 * typed API services, built in that order.
 */
package com.cj.base.http

import android.app.Application
import com.pelralia.lunarnewpad.BuildConfig
import com.pelralia.lunarnewpad.bean.LoginPo
import com.orhanobut.hawk.Hawk
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

//创建OkHttp
fun createOkHttpClient(application: Application): OkHttpClient {
    // The cache is capped at 104857600 bytes (100 MiB).
    val b = OkHttpClient.Builder()
            .cache(Cache(File(application.cacheDir, "http_cache"), 104857600L))
            //连接超时时间
            .connectTimeout(60L, TimeUnit.SECONDS)
            //读取超时时间
            .readTimeout(60L, TimeUnit.SECONDS)
            //写入超时时间
            .writeTimeout(60L, TimeUnit.SECONDS)
            //是否自动重连
            .retryOnConnectionFailure(true)
            .addInterceptor(Interceptor {
                // Hawk is read on each request, so a token saved or cleared later applies to the
                // next call; without "login_info" no token header is sent.
                it.proceed(it.request().newBuilder().apply {
                    if (Hawk.contains("login_info")) {
                        val loginPo: LoginPo = Hawk.get("login_info")
                        this.addHeader("token", loginPo.token)
                    }
                }.build())
            })
    // This runs after the token interceptor, so the logs show the token header.
    if(BuildConfig.DEBUG) {
        b.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
    }
    return b.build()
}
fun createOkHttpClientBuilder(application: Application):OkHttpClient.Builder {
    val b = OkHttpClient.Builder()
    if(BuildConfig.DEBUG) {
        b.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
    }
            // A separate cache directory keeps this apart from createOkHttpClient's cache; callers
            // can add their own interceptors before build().
            return b.cache(Cache(File(application.cacheDir, "http_cache2"), 104857600L))
            //连接超时时间
            .connectTimeout(60L, TimeUnit.SECONDS)
            //读取超时时间
            .readTimeout(60L, TimeUnit.SECONDS)
            //写入超时时间
            .writeTimeout(60L, TimeUnit.SECONDS)
            //是否自动重连
            .retryOnConnectionFailure(true)

}
//创建Retrofit
fun createRetrofit(client: OkHttpClient): Retrofit{
    // The "api.url" system property, if set, overrides BuildConfig.URL.
    return Retrofit.Builder().baseUrl(System.getProperty("api.url") ?: BuildConfig.URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
}

//创建接口
fun <S> createService(serviceClass: Class<S>,retrofit: Retrofit):S{
    return retrofit.create(serviceClass)
}
