package sa;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** The JS-SDK server's page settings: replies {key, secret, modules:[{unicodeId, isopen}], appModules:[…]}. */
public interface ApiService {

    @FormUrlEncoded
    @POST
    Call<String> requestAppSecret(@Url String url, @Field("url") String pageUrl, @Field("appId") String appId,
                                  @Field("timestamp") String timestamp, @Field("sign") String sign);
}
