package http;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** The JS-SDK server's ticket for a logged-in user's token. */
public interface ApiService {

    @GET
    Call<String> request(@Url String url, @Query("token") String token);
}
