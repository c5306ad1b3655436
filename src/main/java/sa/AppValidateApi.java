/*
 * Declares the form-encoded POST that asks the JS-SDK server whether an app key and secret are
 * valid for this package and device; the reply comes back as a raw string.
 */
package sa;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** The JS-SDK server's app-validity check: replies {"isvalid":"true"|"false"}. */
public interface AppValidateApi {

    @FormUrlEncoded
    @POST
    Call<String> validateApp(@Url String url, @Field("appkey") String appkey, @Field("secret") String secret,
                             @Field("packageName") String packageName, @Field("type") int type,
                             @Field("deviceId") String deviceId, @Field("timestamp") String timestamp,
                             @Field("sign") String sign);
}
