/*
 * Turns PushResultHandler outcomes into PushCallback calls: a successful result string goes to
 * onSuccess, and a failure becomes an InitError.
 */
package app.push.client;

import errors.ApiException;
import model.InitError;

public class PushCallbackAdapter extends PushResultHandler {
    public PushCallback listener;

    public PushCallbackAdapter(PushCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(ApiException exception) {
        // Runs the base toast handling before the listener is told.
        super.onFailure(exception);
        // With a null listener, outcomes are dropped silently.
        if (listener != null) {
            listener.onFailure(new InitError(exception.getCode(), exception.getMessage()));
        }
    }

    @Override
    public void onResult(String result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }
}
