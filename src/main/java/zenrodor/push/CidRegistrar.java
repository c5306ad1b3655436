/*
 * Sends a device registration to the push server and passes the result to a caller-supplied
 * handler. registerDevice builds a parameter map from the app id, the token and values read from
 * PushConfig, then posts it to "/cid" through the shared PushHttpClient. The callback it posts
 * with comes from createCallback, which forwards each failure and success to the handler and runs
 * checkErrorCode on every success first. A single shared instance is reached through the nested
 * holder class.
 */
package zenrodor.push;

import com.zenrodor.core.net.model.LxPushResult;

import java.util.HashMap;

import http.HttpCallback;
import app.push.client.PushHttpClient;
import app.push.client.PushResultHandler;
import errors.ApiException;
import app.network.base.RequestMethod;
import datasource.Mapper;

public final class CidRegistrar {

    /**
     * The instance is built when this holder class is first used, but the public constructor still
     * lets other instances be created.
     */
    public static class InstanceHolder {
        public static final CidRegistrar instance = new CidRegistrar();

        public static CidRegistrar getInstance() {
            return instance;
        }
    }

    public static CidRegistrar getInstance() {
        return CidRegistrar.InstanceHolder.getInstance();
    }

    public CidRegistrar() {
    }

    /**
     * A null handler is allowed: failures and successes are then dropped and getMapper returns
     * null.
     */
    public final HttpCallback createCallback(PushResultHandler handler) {
        return new HttpCallback<LxPushResult>() {
            @Override
            public void onFailure(ApiException error) {
                if (null != handler) {
                    handler.onFailure(error);
                }
            }

            @Override
            public void onSuccess(LxPushResult response) {
                CidRegistrar.checkErrorCode(response);
                if (null != handler) {
                    handler.onSuccess(response);
                }
            }

            @Override
            public Mapper<String, LxPushResult> getMapper() {
                if (null != handler) {
                    return handler.getMapper();
                }
                return null;
            }
        };
    }

    public void registerDevice(String appId, String token, PushResultHandler handler) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("device_token", token);
        // phone_type is the same fixed string "1" on every request, while brand and channel come
        // from PushConfig at call time.
        params.put("phone_type", "1");
        params.put("brand", PushConfig.getVendor());
        params.put("channel", PushConfig.getPushChannel());
        PushHttpClient.getShared().request(RequestMethod.POST, "/cid", params, createCallback(handler));
    }

    /**
     * A null result or error code returns at once.
     */
    public static void checkErrorCode(LxPushResult result) {
        if (null == result || null == result.getError_code()) {
            return;
        }

        switch (result.getError_code()) {
            case "0":
                break;
            case "2000":
                break;
        }
    }
}
