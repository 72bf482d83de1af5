/*
 * Holds the app's one ApiService, built once when Dagger first creates this singleton, from the
 * client and Retrofit helpers called here with the Application.
 */
package com.cj.base.http

import android.app.Application
import com.pelralia.lunarnewpad.http.ApiService
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class HttpProxy @Inject constructor(application: Application) {

    val apiService: ApiService =
        createService(ApiService::class.java, createRetrofit(createOkHttpClient(application)))
}
