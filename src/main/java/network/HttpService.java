/*
 * Declares two form-encoded POST calls whose full address comes in through @Url, so an absolute
 * address replaces any base URL of the Retrofit that builds them. Each parameter becomes one form
 * field of the name shown.
 */
package network;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** The JS-SDK's statistics server: page use, exit and error records. */
public interface HttpService {

    /**
     * Numeric fields go as decimal text, and Retrofit leaves a null String field out of the form.
     */
    @FormUrlEncoded
    @POST
    Call<String> requestCount(@Url String url, @Field("appId") String appId, @Field("userId") String userId,
                              @Field("logType") int logType, @Field("pageId") String pageId,
                              @Field("pageName") String pageName, @Field("osType") String osType,
                              @Field("remarks") String remarks, @Field("device") String device,
                              @Field("sourceType") String sourceType, @Field("extra") String extra,
                              @Field("stayTime") int stayTime, @Field("startTime") long startTime,
                              @Field("endTime") long endTime, @Field("errorCode") int errorCode,
                              @Field("errorTime") long errorTime, @Field("errorMsg") String errorMsg,
                              @Field("sysAppId") String sysAppId, @Field("timestamp") String timestamp,
                              @Field("sign") String sign);

    /**
     * The body comes back as a String, so the building Retrofit needs a converter for String, such
     * as the scalars one.
     */
    @FormUrlEncoded
    @POST
    Call<String> requestStatistics(@Url String url, @Field("appId") String appId, @Field("userId") String userId,
                                   @Field("pageId") String pageId, @Field("pageName") String pageName,
                                   @Field("objectId") String objectId, @Field("objectName") String objectName,
                                   @Field("remarks") String remarks, @Field("type") String type,
                                   @Field("extra") String extra);
}
