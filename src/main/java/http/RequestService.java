package http;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/** A page's own request, made for it by the JS-SDK: a form POST with headers, or a GET. */
public interface RequestService {

    @FormUrlEncoded
    @POST
    Call<String> post(@HeaderMap Map<String, String> headers, @Url String url, @FieldMap Map<String, String> params);

    @GET
    Call<String> get(@Url String url, @QueryMap Map<String, String> params);
}
