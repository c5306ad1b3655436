package http;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** The app's HTTP services: Retrofit service interfaces, each made once. */
public final class HttpManager {
  public static final HttpManager intance = new HttpManager();

  private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();
  private final Retrofit retrofit;

  private HttpManager() {
    OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build();
    // Every service method takes its full address through @Url; the base only completes Retrofit.
    retrofit = new Retrofit.Builder()
        .baseUrl("http://localhost/")
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }

  @SuppressWarnings("unchecked")
  public <T> T create(Class<T> service) {
    return (T) services.computeIfAbsent(service, retrofit::create);
  }

  public <T> T getService(Class<T> service) {
    return create(service);
  }
}
