package app.push.client;

import model.InitError;

/**
 * onSuccess receives the client id; onFailure receives an InitError with the error code and
 * message.
 */
public interface PushCallback {
    void onSuccess(String cid);
    void onFailure(InitError initError);
}
