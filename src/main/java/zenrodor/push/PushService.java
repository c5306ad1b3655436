/*
 * Declares the operations PushSdk forwards to: init, the enabled flag, message and notify
 * listeners, the cid callback and the stored context.
 */
package zenrodor.push;

import android.content.Context;

import app.push.client.PushCallback;
import platform.MessageCallback;
import platform.NotifyListener;

public interface PushService {
    boolean isEnabled();
    void addMessageListener(MessageCallback callback);
    void addNotifyListener(NotifyListener listener);
    void setCidCallback(PushCallback callback);
    void setEnabled(boolean enabled);
    void init(Context context, String appId, String appSecret, String baseUrl);
    Context getContext();
}
