/*
 * Declares the raw HTTP calls ApiClient makes, each returning the unparsed ResponseBody as an
 * Observable. Each call takes a full or relative URL through @Url, resolved against the Retrofit
 * base URL.
 */
package app.network

import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface RetrofitApi {
    @GET
    fun get(
        @Header("access_token") accessToken: String?,
        @Url url: String,
        @QueryMap params: MutableMap<String, String>?
    ): Observable<ResponseBody>

    /**
     * Params are sent as URL-encoded form fields in the request body.
     */
    @FormUrlEncoded
    @POST
    fun postForm(
        @Header("access_token") accessToken: String?,
        @Url url: String,
        @FieldMap params: MutableMap<String, String>?
    ): Observable<ResponseBody>

    @POST
    fun postJson(
        @Header("access_token") accessToken: String?,
        @Url url: String,
        @Body jsonBody: RequestBody?
    ): Observable<ResponseBody>

    @HTTP(hasBody = true, method = "DELETE")
    fun delete(
        @Header("access_token") accessToken: String?,
        @Url url: String,
        @Body params: MutableMap<String, String>?
    ): Observable<ResponseBody>

    @GET
    @Streaming
    fun download(@Url url: String): Observable<ResponseBody>
}
