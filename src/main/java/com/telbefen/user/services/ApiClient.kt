/*
 * Builds one Retrofit ApiService for the whole app and hands the same instance out on every later
 * call.
 */
package com.telbefen.user.services

import android.os.Handler
import android.os.Looper
import com.telbefen.user.BuildConfig
import com.telbefen.user.TelbeFenApplication
import com.telbefen.user.utils.Preferences
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    private var apiService: ApiService? = null

    /**
     * Built once. Every request carries the token LoginActivity stores under "access_token", when
     * there is one; callbacks are posted to the main thread.
     */
    fun getApiService(): ApiService {
        if (apiService == null) {
            // The token is read on every request, so a token saved or cleared after the client was
            // built takes effect on the next call. An empty token sends no header.
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val token = Preferences.getSharedPreferenceString(TelbeFenApplication.getInstances()!!, "access_token")
                val request = chain.request().newBuilder()
                if (token.isNotEmpty()) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }.build()
            // Retrofit requires BASE_URL to end with a slash, so that the relative paths in
            // ApiService resolve under it.
            apiService = Retrofit.Builder()
                .baseUrl(BuildConfig.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
                .create(ApiService::class.java)
        }
        return apiService!!
    }
}
