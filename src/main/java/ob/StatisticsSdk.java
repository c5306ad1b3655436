package ob;

import android.content.Context;

import com.soltedor.mystat.JStatServiceCore;
import com.soltedor.mystat.StatAntiTheftUtils;
import com.soltedor.mystat.StatConst;

import org.json.JSONObject;

import app.stats.StatisticsDispatcher;
import app.stats.StatisticsListener;

/**
 * The statistics SDK's entry, called once the user has consented: starts JStatServiceCore with the
 * app's id and secret and hands it every app event of {@link StatisticsDispatcher}.
 */
public class StatisticsSdk {
    /** The stats server's base address; the system property {@code jsstatistic.url} points it elsewhere. */
    public static final String URL_PROPERTY = "jsstatistic.url";
    public static final String DEFAULT_URL = "https://stat.tvstation.example";

    /** Each app event (JSON text) is stored as a behaviour and goes up with the next flush. */
    static final StatisticsListener LISTENER = new StatisticsListener() {
        @Override
        public void onStatisticsData(Context context, String data) {
            try {
                JSONObject event;
                try {
                    event = new JSONObject(data);
                } catch (Exception notJson) {
                    event = new JSONObject().put("data", data);
                }
                JStatServiceCore.saveBehavior(new JSONObject().put("dd", new JSONObject()).put("d", event));
            } catch (Exception e) {
            }
        }
    };

    public static void init(Context context, String appId, String appSecret) {
        StatConst.canInit = true;
        // The upload key and IV are the two halves of md5(appSecret); the server derives the same.
        String digest = StatAntiTheftUtils.md5(String.valueOf(appSecret));
        JStatServiceCore.setEncryptKeys(digest.substring(0, 16), digest.substring(16));
        JStatServiceCore.initSdk(context, appId, appSecret, System.getProperty(URL_PROPERTY, DEFAULT_URL), null);
        if (JStatServiceCore.appContext != null && appId != null && !appId.isEmpty()) {
            StatisticsDispatcher.INSTANCE.addListener(LISTENER);
        }
    }
}
