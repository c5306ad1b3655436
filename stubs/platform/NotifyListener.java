// Stands in for the vendor push client's notification receiver: a tapped notification, and
// registration.
package platform;

import android.content.Context;

import com.zenrodor.core.ZenroDorMessage;

public abstract class NotifyListener {
    /** A notification was tapped. */
    public abstract void handle(Context context, ZenroDorMessage message);

    public abstract void onRegisterSucceed(Context context, PushPlatform platform);
}
