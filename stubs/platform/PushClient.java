// Stands in for the vendor push client (the phone makers' push services behind one client), which
// can't be had here: register hands out the device's token for this app (from the device id and the
// package), on the main thread as a vendor's answer would come; receive delivers a pass-through
// message; a tapped notification reaches the app through the receiver activities, which call
// getComponents().
package platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.zenrodor.core.ZenroDorMessage;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();
    private static final String TAG = "PushClient";

    private NotifyListener notifyListener;
    private MessageCallback messageCallback;
    private LogSink logSink;
    private final Components components = new Components();

    protected PushClient() {
    }

    public static PushClient getInstance() {
        return INSTANCE;
    }

    public void setup(Context context) {
        components.getLogger().log(TAG, "setup " + context.getPackageName());
    }

    public void register(Context context, RegisterCallback callback) {
        Context app = context.getApplicationContext();
        String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = UUID.nameUUIDFromBytes((device + "/" + app.getPackageName()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        PushPlatform platform = new PushPlatform(Build.BRAND.toLowerCase(Locale.ROOT), token);
        new Handler(Looper.getMainLooper()).post(() -> {
            components.getLogger().log(TAG, "registered " + platform);
            callback.onResult(platform);
            if (notifyListener != null) {
                notifyListener.onRegisterSucceed(app, platform);
            }
            if (messageCallback != null) {
                messageCallback.onRegisterSucceed(app, platform);
            }
        });
    }

    /** Delivers a pass-through message, as the vendor's service would. */
    public void receive(Context context, ZenroDorMessage message) {
        if (messageCallback != null) {
            messageCallback.onMessage(context, message);
        }
    }

    public void setNotifyListener(NotifyListener listener) {
        notifyListener = listener;
    }

    public void setMessageCallback(MessageCallback callback) {
        messageCallback = callback;
    }

    public void setLogSink(LogSink sink) {
        logSink = sink;
    }

    public Components getComponents() {
        return components;
    }

    /** Opens the app, as tapping a notification without content does. */
    public void openActivity(Activity activity) {
        openApp(activity);
    }

    private static void openApp(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

    /** The client's parts: its log and the receiver of tapped notifications. */
    public class Components {
        private final LogSink plainLog = new LogSink() {
            @Override
            public void log(String tag, String content) {
                Log.d(tag, content);
            }

            @Override
            public void log(String tag, String content, Throwable t) {
                Log.d(tag, content, t);
            }
        };

        private final NotifyListener openApp = new NotifyListener() {
            @Override
            public void handle(Context context, ZenroDorMessage message) {
                openApp(context);
            }

            @Override
            public void onRegisterSucceed(Context context, PushPlatform platform) {
            }
        };

        public LogSink getLogger() {
            return logSink != null ? logSink : plainLog;
        }

        /** The app's listener, or else one that opens the app. */
        public NotifyListener getReceiver() {
            return notifyListener != null ? notifyListener : openApp;
        }
    }
}
