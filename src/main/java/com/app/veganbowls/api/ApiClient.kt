package com.app.veganbowls.api

import android.app.Application
import com.app.veganbowls.R
import com.app.veganbowls.utility.SharedPrefsHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClient {
    private var baseUrl: String? = null
    private var apiInterface: ApiInterface? = null

    /**
     * The service for the current base URL: the system property "veganbowls.api.url" if set, else the
     * api_base_url resource. Requests carry "Authorization: Bearer <token>" while a token is stored.
     */
    @Synchronized
    fun apiClient(application: Application): ApiInterface {
        val url = System.getProperty("veganbowls.api.url") ?: application.getString(R.string.api_base_url)
        if (apiInterface == null || url != baseUrl) {
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val token = SharedPrefsHelper.getAuthToken()
                val request = if (token.isNullOrEmpty()) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(request)
            }.build()
            // Scalars first, so the feed's String reply is not read as JSON.
            apiInterface = Retrofit.Builder().baseUrl(url).client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiInterface::class.java)
            baseUrl = url
        }
        return apiInterface!!
    }
}
