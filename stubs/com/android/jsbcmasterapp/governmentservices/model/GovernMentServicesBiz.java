// Stands in for the government-services SDK's real-name authentication (an outside service that
// can't be had here): it answers through the callback on the main thread, as the service's answer
// would come: 200 for a user with a login token once the SDK is started, else an error code and why.
package com.android.jsbcmasterapp.governmentservices.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.jsbcmasterapp.governmentservices.utils.JSBCGovrmentUtil;

public final class GovernMentServicesBiz {
    private static final GovernMentServicesBiz INSTANCE = new GovernMentServicesBiz();

    public interface Callback {
        void onResult(int code, String message);
    }

    private GovernMentServicesBiz() {
    }

    public static GovernMentServicesBiz getInstance() {
        return INSTANCE;
    }

    /** {@code userId} and {@code extra} are passed on as given (the app gives ""). */
    public void realNameAuthentication(Context context, String userId, String appUrl, String token, String extra,
            Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!JSBCGovrmentUtil.isInitialized()) {
                callback.onResult(500, "government services are not started");
            } else if (TextUtils.isEmpty(token)) {
                callback.onResult(401, "please log in first");
            } else {
                callback.onResult(200, "ok");
            }
        });
    }
}
