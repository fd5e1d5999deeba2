package com.mi.appfinder.ui.drawer.ApiClients

import network.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

/** The privacy requests' client, on the app's shared OkHttp client. */
object HttpClient {
    interface PrivacyApi {
        /** Sends a report whose parameters are in [url] (ReportEvent.url). */
        @GET
        fun report(@Url url: String): Call<ResponseBody>
    }

    private var client: PrivacyApi? = null

    @JvmStatic
    @Synchronized
    fun getClient(): PrivacyApi = client ?: Retrofit.Builder()
        .baseUrl(RetrofitHelper.baseUrl.ifEmpty { "https://localhost/" })
        .client(RetrofitHelper.createClient())
        .build()
        .create(PrivacyApi::class.java)
        .also { client = it }
}
