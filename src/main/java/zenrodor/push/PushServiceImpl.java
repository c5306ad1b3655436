/*
 * Implements the push service. init stores the application context and credentials, sets up the
 * platform PushClient and asks it for a device token. When a platform comes back, its token is
 * saved and requestCid registers the token with the server through CidRegistrar. Failures are
 * retried while retryCount is above zero, and a cid that arrives is saved in PushConfig and passed
 * to cidCallback. isConfigValid stops a request unless app id, secret and device token are all
 * non-empty. The enabled flag decides whether the init-failure toast is shown.
 */
package zenrodor.push;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.push.client.PushCallback;
import app.push.client.PushCallbackAdapter;
import app.push.client.PushHttpClient;
import model.InitError;
import errors.ApiException;
import platform.MessageCallback;
import platform.NotifyListener;
import platform.PushClient;
import platform.PushPlatform;
import platform.RegisterCallback;

public final class PushServiceImpl implements PushService {
    public static String TAG = "ZenroDor";
    public Context context;
    public PushCallback cidCallback;
    /**
     * False by default, so the failure toast stays hidden until setEnabled(true) is called.
     */
    public boolean enabled = false;
    /**
     * Shared by every requestCid call on this instance and never reset, so once it reaches zero a
     * later init gets no retries.
     */
    public int retryCount = 5;

    /**
     * Checks in order app id, secret and device token through the PushConfig getters, so stored
     * values count. TextUtils.isEmpty treats both null and "" as missing.
     */
    public static boolean isConfigValid() {
        if (TextUtils.isEmpty(PushConfig.getAppId())) {
            if (PushSdk.isEnabled()) {
                // 用户未设置appid
            }
            return false;
        }

        if (TextUtils.isEmpty(PushConfig.getAppSecret())) {
            if (PushSdk.isEnabled()) {
                // 用户未设置app key
            }
            return false;
        }

        if (TextUtils.isEmpty(PushConfig.getDeviceToken())) {
            if (PushSdk.isEnabled()) {
                // deviceToken为空
            }
            return false;
        }

        return true;
    }

    public void init(Context context, String appId, String appSecret, String baseUrl) {
        // Only the application context is kept, so the service does not hold on to an Activity
        // passed in.
        this.context = context.getApplicationContext();

        PushConfig.setAppId(appId);
        PushConfig.setAppSecret(appSecret);
        PushConfig.setBaseUrl(baseUrl);
        PushHttpClient.getShared().setBaseUrl(baseUrl);
        PushClient.getInstance().setup(context);
        //取device token
        PushClient.getInstance().register(context, new RegisterCallback() {
            @Override
            public void onResult(PushPlatform platform) {
                // A null platform means no token was obtained; cidCallback then gets code -8001
                // without any server request.
                if (platform != null) {
                    //保存device token
                    PushConfig.setDeviceToken(platform.getToken());
                    //请求cid
                    requestCid(new PushCallback() {
                        @Override
                        public void onSuccess(String cid) {
                            if (isEnabled()) {
                                String message = "示例推送平台获取的cid=====》" + cid;
                            }
                            // cidCallback is read here, when the result arrives, so a callback set
                            // after init but before registration finishes is still notified.
                            PushConfig.setCid(cid);
                            //通知sdk回调
                            if (cidCallback != null) {
                                cidCallback.onSuccess(cid);
                            }
                        }

                        @Override
                        public void onFailure(InitError error) {
                            // Reached from the adapter while retries remain, and straight from
                            // requestCid when the config is incomplete. The config case loops
                            // without delay: five immediate retries bring retryCount to zero, and
                            // then cidCallback gets -8001 with the last message.
                            if (retryCount <= 0) {
                                if (cidCallback != null) {
                                    cidCallback.onFailure(new InitError(-8001, error.getMessage()));
                                }
                            } else {
                                retryCount--;
                                // Passing this reuses the same callback, so every retry keeps the
                                // same success and failure handling.
                                requestCid(this);
                            }
                        }
                    });
                } else {
                    if (isEnabled()) {
                        // Uses the context given to init, not the stored application context.
                        Toast.makeText(context, "示例推送SDK初始化失败", Toast.LENGTH_SHORT).show();
                    }
                    if (cidCallback != null) {
                        cidCallback.onFailure(new InitError(-8001, "示例推送SDK初始化失败"));
                    }
                }
            }
        });
    }

    public void requestCid(PushCallback callback) {
        // With incomplete config this fails at once, without a request.
        if (!isConfigValid()) {
            callback.onFailure(new InitError(-8001, "示例推送SDK初始化失败"));
            return;
        }

        // App id and device token are read again from PushConfig, so values restored from storage
        // are sent.
        CidRegistrar.getInstance().registerDevice(PushConfig.getAppId(), PushConfig.getDeviceToken(), new PushCallbackAdapter(callback) {
            @Override
            public void onFailure(ApiException error) {
                // While retries remain, failures go to callback.onFailure, which retries. Starting
                // from 5, this gives six attempts in total, and the last failure goes to the
                // adapter's onFailure.
                if (retryCount <= 0) {
                    super.onFailure(error);
                } else {
                    callback.onFailure(new InitError(error.getCode(), error.getMessage()));
                }
            }
        });
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void addMessageListener(MessageCallback callback) {
        // The callback goes straight to the PushClient singleton, and this object keeps no copy.
        PushClient.getInstance().setMessageCallback(callback);
    }

    public void addNotifyListener(NotifyListener listener) {
        PushClient.getInstance().setNotifyListener(listener);
    }

    public void setCidCallback(PushCallback callback) {
        this.cidCallback = callback;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Context getContext() {
        return this.context;
    }
}
