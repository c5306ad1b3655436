package app.push.client;

import model.InitError;

/**
 * onSuccess receives the result string; onFailure receives an InitError with the error code and
 * message.
 */
public interface PushCallback {
    void onSuccess(String pushToken);
    void onFailure(InitError initError);
}
