// Stands in for the payment channels' SDK (the app's pay service, outside this app): every payment answers unpaid,
// as the pay page's result would come, on the bus under the request's time, as a JSON object.
package pay;

import com.zenbefen.android.lib_architecture.model.PayRequest;

import org.json.JSONException;
import org.json.JSONObject;

import eventbus.LiveDataBus;

public final class PayManager {
    private PayManager() {}

    public static void pay(String type, PayRequest request) {
        try {
            JSONObject result = new JSONObject().put("type", type).put("paid", "0").put("message", "未支付");
            LiveDataBus.INSTANCE.with(request.getTime(), JSONObject.class, null).postValue(result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
