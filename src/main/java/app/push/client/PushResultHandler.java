/*
 * Base callback for push API responses. onSuccess treats only the error code "200" as success and
 * passes the result payload to the subclass's onResult. Any other code becomes an ApiException
 * that goes through onFailure. onFailure shows the message as a toast, but only while PushSdk is
 * enabled.
 */
package app.push.client;

import android.text.TextUtils;
import android.widget.Toast;

import com.zenrodor.core.net.model.LxPushResult;
import com.zenrodor.core.net.model.LxPushResultMapper;

import errors.ApiException;
import http.HttpCallback;
import datasource.Mapper;
import zenrodor.push.PushSdk;

public abstract class PushResultHandler implements HttpCallback<LxPushResult> {
    @Override
    public void onFailure(ApiException exception) {
        if (exception != null) {
            // When the SDK is disabled, failures are not shown at all.
            if (!PushSdk.isEnabled()) return;

            // An empty or null message shows no toast.
            if (!TextUtils.isEmpty(exception.getMessage()))
                Toast.makeText(PushSdk.getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            new StringBuilder().append(exception.getCode()).append(" : ").append(exception.getMessage());
        }
    }

    @Override
    public void onSuccess(LxPushResult result) {
        // A null result triggers neither onResult nor onFailure.
        if (result != null) {
            // The comparison is an exact string match. A code of "0200" fails here, yet parseInt
            // gives 200, so it ends in onFailure with code 200.
            if (!String.valueOf(200).equals(result.getError_code())) {
                // A missing or non-numeric code fails with the mapper's -1000; calling
                // this.onFailure lets subclass overrides run.
                int code = -1000;
                try {
                    code = Integer.parseInt(result.getError_code());
                } catch (NumberFormatException e) {
                }
                this.onFailure(new ApiException(code, result.getError_message()));
            } else {
                if (PushSdk.isEnabled())
                    result.toString();
                // Only the result field is passed on; the rest of the LxPushResult is not.
                this.onResult(result.getResult());
            }
        }
    }

    public abstract void onResult(String result);

    @Override
    public Mapper<String, LxPushResult> getMapper() {
        return new LxPushResultMapper();
    }
}
