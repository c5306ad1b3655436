package com.zenbefen.android.lib_architecture.startup

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The config center's HTTP calls: a text answer, or a file to download. */
interface ConfigCenterService {
    @GET
    fun get(@Url url: String): Call<String>

    @Streaming
    @GET
    fun download(@Url url: String): Call<ResponseBody>
}
