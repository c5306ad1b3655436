package http;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/** Uploads files to the JS-SDK server, signed like its other calls. */
public interface UploadService {

    @Multipart
    @POST
    Call<String> upload(@Url String url, @Part("appId") String appId, @Part("timestamp") String timestamp,
                        @Part("sign") String sign, @PartMap Map<String, RequestBody> parts);
}
