package http;

import android.os.Handler;
import android.os.Looper;
import app.network.ApiClient;
import app.network.base.RequestMethod;
import app.network.request.RequestCallback;
import app.network.request.RequestSpec;
import com.blankj.utilcode.util.SPUtils;
import datasource.Mapper;
import datasource.ResultObserver;
import download.DownloadType;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import request.DownloadTask;
import request.RequestModel;

/** The app's HTTP services (Retrofit service interfaces, each made once) and its download façade. */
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
        // as on a device: each call's callback runs on the main thread
        .callbackExecutor(new Handler(Looper.getMainLooper())::post)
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

  /**
   * Fetches {@code model.url} through ApiClient on a worker thread. With {@code model.download} the
   * task's converter gets the raw body (e.g. to write the file); the task's callback hears the
   * result on the main thread.
   */
  public static void download(RequestModel model, DownloadTask<?> task, DownloadType type) {
    run(model, task, onMainThread(task.getCallback()), Schedulers.io());
  }

  /** Runs the download of {@code task} on {@code scheduler}; {@code observer} hears it there. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void run(RequestModel model, DownloadTask<?> task, ResultObserver<?> observer, Scheduler scheduler) {
    RequestSpec spec = new RequestSpec(model.getUrl(), RequestMethod.GET, new HashMap<>(), new HashMap<>(),
        scheduler, 0L, model.getDownload());
    ApiClient.INSTANCE.request(spec, new RequestCallback((Mapper) task.getConverter(), (ResultObserver) observer,
        task.getSavePath(), task.getFileName()));
  }

  /** Keeps {@code model.version} under the key {@code model.url} in the app's key-value store. */
  public static void record(RequestModel model) {
    SPUtils.getInstance().put(model.getUrl(), model.getVersion());
  }

  /** {@code target}, called on the main thread in the order of the calls. */
  public static <T> ResultObserver<T> onMainThread(ResultObserver<T> target) {
    Handler main = new Handler(Looper.getMainLooper());
    return new ResultObserver<T>() {
      @Override public void onSubscribe() { main.post(target::onSubscribe); }
      @Override public void onNext(T t) { main.post(() -> target.onNext(t)); }
      @Override public void onError(Throwable e) { main.post(() -> target.onError(e)); }
      @Override public void onComplete() { main.post(target::onComplete); }
      @Override public void onProgress(int progress) { main.post(() -> target.onProgress(progress)); }
    };
  }
}
