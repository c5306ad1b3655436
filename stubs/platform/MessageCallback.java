// Stands in for the vendor push client's pass-through receiver: registration and messages the app
// gets without a notification.
package platform;

import android.content.Context;

import com.zenrodor.core.ZenroDorMessage;

public interface MessageCallback {
    void onRegisterSucceed(Context context, PushPlatform platform);

    void onMessage(Context context, ZenroDorMessage message);
}
