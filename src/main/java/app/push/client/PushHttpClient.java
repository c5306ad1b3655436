/*
 * Sends push API requests through one shared HTTP client, whose base URL and 2000 timeout are set
 * once when the client is built. request first rebuilds the signed common headers on that shared
 * client. It then wraps the callback so results are posted through CallbackExecutor, and runs the
 * call on a cached thread pool. The base URL and push token can be changed later through the
 * config kept from the builder.
 */
package app.push.client;

import android.text.TextUtils;

import com.zenrodor.core.net.model.LxPushResult;
import com.zenrodor.core.net.model.LxPushResultMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import crypto.SignUtils;
import errors.ApiException;
import http.DefaultHttpClient;
import http.HttpCallback;
import http.HttpClient;
import http.HttpConfig;
import datasource.Mapper;
import zenrodor.push.PushConfig;
import zenrodor.push.PushSdk;
import app.network.base.RequestMethod;
import threading.CallbackExecutor;

/**
 * 推送SDK 网络请求客户端
 */
public class PushHttpClient {
    public HttpConfig config;
    public final HttpClient httpClient;
    public final ExecutorService executor;

    public PushHttpClient() {
        DefaultHttpClient.Builder builder = new DefaultHttpClient.Builder();
        builder.baseUrl("https://mapi.example/push/client");
        builder.timeout(2000);
        // The builder's config is kept so that setBaseUrl and setPushToken can change settings
        // after build() has returned.
        config = builder.config;
        httpClient = builder.build();
        // A cached pool creates threads as they are needed and reuses idle ones, so concurrent
        // requests do not wait for one another.
        executor = Executors.newCachedThreadPool();
    }

    public static PushHttpClient getShared() {
        return SingletonHolder.getInstance();
    }

    public static HttpClient getHttpClient(PushHttpClient client) {
        return client.httpClient;
    }

    public void request(RequestMethod method, final String url, final Map<String, String> params, final HttpCallback<LxPushResult> callback) {
        // 添加Headers
        this.addCommonHeaders();
        final HttpCallback<LxPushResult> wrapped = this.wrapCallback(callback);
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only GET and POST are dispatched. Any other method throws ApiException -1001 on
                // the pool thread, and the callback is never invoked.
                switch (method) {
                    case GET:
                        getHttpClient(PushHttpClient.this).get(url, params, wrapped);
                        break;
                    case POST:
                        getHttpClient(PushHttpClient.this).post(url, params, wrapped);
                        break;
                    default:
                        throw new ApiException(-1001, "不支持的请求类型");
                }
            }
        });
    }

    /**
     * Both outcomes are re-posted through CallbackExecutor, so the delegate runs there and not on
     * the pool thread that made the request. The raw response is parsed by LxPushResultMapper.
     */
    public final HttpCallback<LxPushResult> wrapCallback(final HttpCallback<LxPushResult> delegate) {
        return new HttpCallback<LxPushResult>() {
            @Override
            public void onFailure(final ApiException exception) {
                CallbackExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onFailure(exception);
                    }
                });
            }

            @Override
            public void onSuccess(final LxPushResult response) {
                CallbackExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onSuccess(response);
                    }
                });
            }

            @Override
            public Mapper<String, LxPushResult> getMapper() {
                return new LxPushResultMapper();
            }
        };
    }


    /** An empty URL keeps the one the client has. */
    public void setBaseUrl(String baseUrl) {
        // A null config or an empty URL leaves the current base URL as it is.
        if (config != null && !TextUtils.isEmpty(baseUrl)) config.setBaseUrl(baseUrl);
    }

    public void setPushToken(String pushToken) {
        if (config != null) config.setPushToken(pushToken);
    }

    public final Map<String, String> createExtraHeaders() {
        return new HashMap<>();
    }

    public final void addCommonHeaders() {
        Map<String, String> headerParams = new HashMap<>();
        // The timestamp is in seconds; for example, 12345678 ms becomes 12345. The same ts feeds
        // the authorization, the timestamp header and the signature, so all three agree.
        long ts = System.currentTimeMillis() / 1000;
        // 构造HTTP请求头
        headerParams.put("X-APP-VERSION", PushConfig.getVersionName());
        headerParams.put("X-APP-VERSIONCODE", PushConfig.getVersionCode());

        //appstore
        headerParams.put("appstore", "hmas");

        //设备类型:
        headerParams.put("X-DEVICE-TYPE", "Android");

        //系统版本号
        headerParams.put("X-DEVICE-VERSION", PushConfig.systemVersion);
        //网络状况:
        headerParams.put("X-NET-TYPE", PushConfig.getNetType());

        // 省份
        headerParams.put("X-PROVINCE-NAME", "");

        // 城市
        headerParams.put("X-CITY-NAME", "");

        // 区县
        headerParams.put("X-DISTRICT-NAME", "");

        // 设备型号
        headerParams.put("X-PHONE-MODELS", PushConfig.getModel());

        if (PushSdk.isEnabled())
            String.valueOf(ts);

        // The authorization value is derived from the timestamp and the app secret.
        String authorization = SignUtils.buildAuthorization(String.valueOf(ts), PushConfig.getAppSecret());
        headerParams.put("Content-Type", "application/json");
        headerParams.put("X-API-APP-ID", PushConfig.getAppId());
        headerParams.put("X-API-TIMESTAMP", String.valueOf(ts));
        // The signature input is the plain concatenation appId + appSecret + ts. For example, "A",
        // "S" and 12345 give "AS12345".
        String sign = PushConfig.getAppId() + PushConfig.getAppSecret() + ts;
        if (PushSdk.isEnabled())
            SignUtils.sign(sign);
        headerParams.put("X-API-SIGNATURE", SignUtils.sign(sign));
        headerParams.put("push-authorization", authorization);
        // Extra headers are copied last, so they would override common headers with the same name.
        // createExtraHeaders returns an empty map, so this loop adds nothing.
        for (Map.Entry<String, String> item : createExtraHeaders().entrySet()) {
            headerParams.put(item.getKey(), item.getValue());
        }
        httpClient.addHeaders(headerParams);
    }

    /**
     * The holder class is initialised only on the first call to getInstance, and the JVM's class
     * initialisation creates exactly one PushHttpClient.
     */
    public static class SingletonHolder {
        public static final PushHttpClient instance = new PushHttpClient();

        public static PushHttpClient getInstance() {
            return instance;
        }
    }
}
