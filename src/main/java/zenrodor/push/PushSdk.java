/*
 * Exposes the push SDK as static methods that each delegate to one shared PushService, a
 * PushServiceImpl created when the class loads. init should run first, because getContext returns
 * whatever context the service holds, and PushServiceImpl sets it only in init.
 */
package zenrodor.push;

import android.content.Context;

import app.push.client.PushCallback;
import platform.MessageCallback;
import platform.NotifyListener;
import platform.PushClient;

public class PushSdk extends PushClient {
    /**
     * Every static method reads this field at call time, so reassigning it redirects all of them.
     */
    public static PushService service = new PushServiceImpl();

    public static Context getContext() {
        return service.getContext();
    }

    public static boolean isEnabled() {
        return service.isEnabled();
    }

    public static void addMessageListener(MessageCallback callback) {
        service.addMessageListener(callback);
    }

    public static void addNotifyListener(NotifyListener listener) {
        service.addNotifyListener(listener);
    }

    public static void setEnabled(boolean enabled) {
        service.setEnabled(enabled);
    }

    public static void setCidCallback(PushCallback callback) {
        service.setCidCallback(callback);
    }

    /**
     * 推送调用入口
     *
     * @param context      context
     * @param appId        在推送后台创建的输入的app_id
     * @param appSecret    在推送后台创建的输入的app_secret
     * @param baseUrl      推送服务器地址
     */
    public static void init(Context context, String appId, String appSecret, String baseUrl) {
        service.init(context, appId, appSecret, baseUrl);
    }
}
