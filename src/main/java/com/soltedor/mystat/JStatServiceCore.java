/*
 * Collects app usage events, stamps them with device, session, time and location fields, and
 * either sends them at once or stores them in a local database for batched upload. initSdk records
 * the context, loads the field-to-key map, registers activity callbacks, opens the store and
 * starts loadRemoteConfig on a worker thread. That load sets the server time offset, session id,
 * intervals and score behavior list, then reports competitor installs and the user, and starts the
 * heartbeat. One Handler drives two loops: message 100 flushes stored rows every upload interval,
 * and heartbeatRunnable sends a heartbeat and refreshes location every heartbeat interval. Pausing
 * an activity stops both loops; resuming restarts them or reloads the config. All state sits in
 * static fields shared by the worker threads and handler callbacks.
 */
package com.soltedor.mystat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.soltedor.mystat.listener.ActivityLifecycleCallbacksAdapter;
import com.soltedor.mystat.model.CompetitorBean;
import com.soltedor.mystat.model.JSBCHeartBitBean;
import com.soltedor.mystat.model.JSBCStatisticUserModel;
import com.soltedor.mystat.model.JSBCUserBehavior;
import com.soltedor.mystat.model.UserBehaviorBaseBean;
import com.soltedor.mystat.model.UserBehaviorBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callback.Callback;

public class JStatServiceCore {

    /**
     * Filled by refreshDeviceInfo: deviceId and visitorId are fetched once and then kept, while
     * deviceName is read again on every call.
     */
    private static String deviceId;
    private static String deviceName;
    private static String visitorId;
    /**
     * Last known server status as text; uploadCachedBehaviors only sends when it equals "200".
     * loadRemoteConfig sets "200" on any init result other than "-1", stopHeartbeat resets it to
     * "-1", and each immediate upload stores its HTTP result here.
     */
    private static String heartbeatStatus = "-1";

    /**
     * Set once, by the first initSdk call with an app id; every endpoint URL is built from it with
     * StatUtils.buildUrl.
     */
    private static String baseUrl;
    /**
     * Taken from the config's collectSessionId; stamped into each report as "dcs" and used to
     * split stored rows into this session's batch and older ones.
     */
    private static String sessionId;

    /**
     * Row id returned by the latest insert into the local store; onActivityResumed may write the
     * pause length as that row's duration.
     */
    private static String lastBehaviorId;
    /**
     * Behavior type values as decimal strings, e.g. a config of [3,7] gives "3" and "7"; a
     * behavior whose type is listed is sent at once instead of stored. Null until a config lists
     * some.
     */
    private static List<String> scoreBehaviours;
    private static List<CompetitorBean> competitors;
    /**
     * Last numeric userBehavior seen by uploadBehaviorMap, -1 when none has been seen or after a
     * resume has used it.
     */
    private static int userBehaviorType = -1;

    /**
     * Milliseconds; 20000 until a config load replaces it.
     */
    private static int heartbeatInterval = 20000;
    /**
     * Milliseconds; zero until a config load, and while zero the flush message does nothing and
     * schedules no follow-up.
     */
    private static int uploadInterval;

    /**
     * Server seconds minus local seconds, added to local epoch seconds in every "dct" field.
     */
    private static int timeOffset;
    /**
     * Extra init requests made so far; loadRemoteConfig resets it to 0, so each load allows up to
     * three retries.
     */
    private static int retryCount;
    /**
     * Pause and resume times in epoch milliseconds from the activity callbacks; lastLocationTime
     * is when refreshLocation last reloaded.
     */
    private static long pauseTime, resumeTime, lastLocationTime;
    /**
     * Stored as {longitude, latitude}: index 0 goes out as "dlo" and index 1 as "dla". Null until
     * a stored location with both values above zero is read.
     */
    private static double[] locationCoords;
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static int locationRefreshInterval = 60 * 60 * 1000;

    /**
     * Loaded once from the uploadkey.json asset; maps lowercased field names to the keys used in
     * preReportBehavior. Stays null if the asset can't be read or parsed.
     */
    private static JSONObject uploadKeys;
    private static JStatHttpUtils httpUtils = new JStatHttpUtils();
    /**
     * Opened lazily, by initSdk or by saveToLocalDb, whichever runs first.
     */
    public static StatDB statDb;

    /**
     * Set by initSdk before its app id check; the store, the location and device reads and the
     * heartbeat all use it.
     */
    public static Context appContext;
    /**
     * Holds the current channel, tab and page that each heartbeat copies.
     */
    public static UserBehaviorBean behaviorInfo = new UserBehaviorBean();
    /**
     * Epoch milliseconds of the last call accepted by uploadBehaviorMap.
     */
    public static long lastPostTime;

    /**
     * Last model given to uploadUserInfo; each config load sends it again.
     */
    private static JSBCStatisticUserModel userModel = null;

    /**
     * Reserved hook; currently does nothing.
     *
     * @param base the base
     */
    public static void attachContext(Context base) {
    }

    /**
     * Runs the whole load on a new thread, and any exception ends it silently without calling the
     * callback. The order matters: device fields come first, then the time offset and session id,
     * because the competitor report, user report and first heartbeat sent later in the same run
     * read those fields.
     */
    private static void loadRemoteConfig(final Context context, final Callback callback, final boolean postUserModel) {

        new Thread() {
            @Override
            public void run() {
                try {
                    // The device fields first, so the reports this load sends carry them.
                    refreshDeviceInfo();
                    // Resets retries so this load gets its own budget of three.
                    setRetryCount(0);
                    String result = fetchInitConfig(context);
                    // A "-1" result is not a JSON object, so the parse below throws and the rest
                    // of the load is skipped; any other result marks status "200", which lets
                    // batched uploads run.
                    if (!result.equals("-1")){
                        setHeartbeatStatus("200");
                    }
                    JSONObject initObj = new JSONObject(result);
                    JSONObject configData = initObj.getJSONObject("data");

                    // offset between server time and local time, in seconds
                    int timestamp = StatJsonUtils.getInt(configData, "timestamp");
                    // Example: server timestamp 1000000100 and local time 1000000000 s give an
                    // offset of 100, so every later "dct" is local seconds plus 100.
                    setTimeOffset(timestamp - (int) (System.currentTimeMillis() / 1000));

                    setSessionId(StatJsonUtils.getString(configData, "collectSessionId"));

                    int interval = StatJsonUtils.getInt(configData, "collectInterval");
                    // Seconds to milliseconds; a missing or zero value falls back to 60, giving
                    // 60000 ms, and 30 gives 30000.
                    setUploadInterval((interval == 0 ? 60 : interval) * 1000);
                    // Removes any pending flush first, so repeated loads keep a single flush loop
                    // instead of stacking them.
                    getHandler().removeMessages(100);
                    getHandler().sendEmptyMessageDelayed(100, getUploadInterval());

                    // A JSON array of objects; each one becomes {"dgi": globalId, "dii": 1 or 0}
                    // depending on whether the app given by appUrl is installed.
                    String competitors = StatJsonUtils.getString(configData, "competitors");
                    if (StatJsonUtils.isNotEmpty(competitors)) {
                        JSONArray competitorsArray = new JSONArray(competitors);
                        setCompetitors(new ArrayList<CompetitorBean>());
                        JSONArray statArray = new JSONArray();
                        for (int i = 0; i < competitorsArray.length(); i++) {
                            JSONObject object = competitorsArray.getJSONObject(i);
                            String globalId = StatJsonUtils.getString(object, "globalId");
                            String appLink = StatJsonUtils.getString(object, "appUrl");
                            boolean installed = StatUtils.isAppInstalled(context, appLink);
                            JSONObject stat = new JSONObject();
                            stat.put("dgi", globalId);
                            stat.put("dii", installed ? 1 : 0);
                            statArray.put(stat);
                            // One list entry is added per array item, so the list is non-empty
                            // exactly when the array had items, and an empty array sends no
                            // report.
                            getCompetitors().add(new CompetitorBean());
                        }
                        if (getCompetitors() != null && !getCompetitors().isEmpty()) {
                            uploadCompetitorInstall(context, statArray);
                        }
                    }

                    // Example: "[3,7]" becomes "3" and "7". A non-integer item makes getInt throw
                    // and ends the load; when the value is empty, the previous list stays.
                    String scoreBehaviour = StatJsonUtils.getString(configData, "scoreBehaviour");
                    if (StatJsonUtils.isNotEmpty(scoreBehaviour)) {
                        setScoreBehaviours(new ArrayList<String>());
                        JSONArray scoreBehaviourArray = new JSONArray(scoreBehaviour);
                        for (int i = 0; i < scoreBehaviourArray.length(); i++) {
                            int type = scoreBehaviourArray.getInt(i);
                            getScoreBehaviours().add(String.valueOf(type));
                        }
                    }

                    // Seconds to milliseconds; a missing, zero or negative value becomes 60000 ms
                    // below.
                    int heartInterval = StatJsonUtils.getInt(configData, "heartBeatInterval") * 1000;
                    setHeartbeatInterval(heartInterval);
                    if (getHeartbeatInterval() <= 0)
                        setHeartbeatInterval(60000);

                    // Sends the stored user again so the report carries the new session id and
                    // time offset.
                    if (getUserModel() != null) {
                        uploadUserInfo(context, getUserModel());
                    }

                    // Sends one heartbeat now and schedules the loop with the interval just set.
                    startHeartbeat();

                    // The callback only receives 200, and only when every step above has
                    // completed.
                    if (callback != null)
                        callback.apply(200);
                } catch (Exception e) {
                }
            }
        }.start();
    }


    /**
     * Public entry to the same load; used again on long resumes and when an upload gets "404".
     */
    public static void initRemoteConfig(final Context context, final Callback callback, boolean postUserModel) {
        loadRemoteConfig(context,callback, postUserModel);
    }

    /**
     * Reserved hook; currently does nothing.
     *
     * @param base the base
     */
    public static void releaseContext(Context base) {
    }

    /**
     * Stores the model first, so each later config load sends it again, then posts a request whose
     * URL is signed over the params. A null model clears the stored one and sends nothing, because
     * reading its fields throws and the catch swallows it.
     */
    public static void uploadUserInfo(final Context context, final JSBCStatisticUserModel userModel) {
        try {
            JStatServiceCore.userModel = userModel;
            JSONObject params = new JSONObject();
            params.put("da", StatAntiTheftUtils.appId);
            params.put("di", deviceId);
            params.put("dn", deviceName);
            // Local epoch seconds plus the server offset.
            params.put("dct", (int) (System.currentTimeMillis() / 1000) + timeOffset);
            params.put("dcs", sessionId);
            params.put("du", userModel.uid);

            params.put("un", userModel.userName);
            params.put("ugd", userModel.userGender);
            params.put("uvi", visitorId);

            String url = StatUtils.buildUrl(StatConst.UPLOADUSERINFO, baseUrl);
            httpUtils.post(StatAntiTheftUtils.signUrl(url, params, 0), params, true);

            JStatHttpUtils.log("用户信息上报 " + params.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Reports a behavior; it is stored locally unless it is a score behavior.
     *
     * @param behaviorInfo the behavior
     */
    public static void uploadBehavior(final Context context, final UserBehaviorBaseBean behaviorInfo) {
        // Not forced: a behavior that isn't a score behavior is stored for the next flush.
        preReportBehavior(context, behaviorInfo, false);
    }

    /**
     * Builds only the common "dd" block plus login state, with no "d" block of behavior fields,
     * and routes it by the same score rule as preReportBehavior, without a force option.
     */
    public static void uploadWebBehavior(final Context context, final UserBehaviorBaseBean behaviorInfo, JSONObject object) {

        try {
            if (!StatConst.canInit) {
                return;
            }


            JSONObject resObject = new JSONObject();
            JSONObject params = new JSONObject();
            fillCommonFields(params);

            params.put("du", behaviorInfo.loginUserId);
            params.put("isl", (behaviorInfo.isLogin ? "已" : "未") + "登录");


            resObject.put("dd", params);
            JStatHttpUtils.log("WEB预上报 " + resObject.toString());

            // score behaviors are sent right away when key and iv are set, everything else is stored locally
            final boolean hasKeys = StatConst.k != null && StatConst.iv != null;
            // Example with key and iv set and a list of "3" and "7": type 7 is sent now and type 5
            // is stored. A null list, a null type or the value -1 always lead to storage.
            if (!hasKeys || scoreBehaviours == null || behaviorInfo.userBehavior == null || -1 == behaviorInfo.userBehavior.getValue() || !scoreBehaviours.contains(String.valueOf(behaviorInfo.userBehavior.getValue()))) {
                saveToLocalDb(resObject);
            } else {
                uploadBehaviorInBackground(resObject);
            }


        } catch (Exception e) {
        }

    }


    /**
     * Builds a report with the common "dd" block and a "d" block filled by reflection from the
     * behavior object's fields, then sends or stores it. force makes non-score behaviors go out at
     * once (heartbeats use it), but is cleared when no app id is set.
     */
    public static void preReportBehavior(final Context context, final UserBehaviorBaseBean behaviorInfo, boolean force) {

        if (!StatConst.canInit) {
            return;
        }

        // without an app id nothing can be sent right away
        if (TextUtils.isEmpty(StatAntiTheftUtils.appId)) {
            force = false;
        }

        if (behaviorInfo == null) {
            return;
        }
        try {
            JSONObject resObject = new JSONObject();
            JSONObject params = new JSONObject();
            fillCommonFields(params);

            params.put("du", behaviorInfo.loginUserId);
            params.put("isl", (behaviorInfo.isLogin ? "已" : "未") + "登录");


            resObject.put("dd", params);


            // behavior fields, mapped to their upload keys
            params = new JSONObject();

            // Walks the class and each superclass up to Object, so inherited fields are reported
            // too; subclass fields are put first, so a superclass field with the same key
            // overwrites them.
            Class<?> clazz = behaviorInfo.getClass();
            while (clazz != null) {
                Field[] fields = clazz.getDeclaredFields();
                for (Field f : fields) {
                    f.setAccessible(true);
                    String fieldName = f.getName();
                    Object value = f.get(behaviorInfo);
                    // A non-null "recommend" goes at the top level as "r" instead of into "d".
                    if (fieldName.equals("recommend") && value != null) {
                        resObject.put("r", value);
                    } else {

                        // null 值不上报
                        if (value == null || fieldName.contains("shadow$")) {
                            continue;
                        }
                        // The lookup uses the lowercased field name, so a field named loginUserId
                        // is looked up as loginuserid. While uploadKeys is null this call throws,
                        // and the catch drops the whole behavior.
                        String uploadKey = uploadKeys.optString(fieldName.toLowerCase());
                        if (TextUtils.isEmpty(uploadKey)) {
                            JStatHttpUtils.log("saveBehaviors Name: " + fieldName);
                        }
                        // Behavior values are sent as their getValue() number, not as the object.
                        if (value instanceof JSBCUserBehavior) {
                            params.put(uploadKeys.optString(fieldName.toLowerCase()), ((JSBCUserBehavior) value).getValue());
                        } else {
                            params.put(uploadKeys.optString(fieldName.toLowerCase()), value);
                        }
                    }
                }
                clazz = clazz.getSuperclass();
            }

            resObject.put("d", params);
            JStatHttpUtils.log("预上报 " + resObject.toString());

            // score behaviors are sent right away when key and iv are set, the rest only when forced
            final boolean hasKeys = StatConst.k != null && StatConst.iv != null;
            // Score behaviors go out at once whatever force is. Otherwise a forced report, such as
            // a heartbeat, is sent now and an unforced one is stored for the next flush.
            if (!hasKeys || scoreBehaviours == null || behaviorInfo.userBehavior == null || -1 == behaviorInfo.userBehavior.getValue() || !scoreBehaviours.contains(String.valueOf(behaviorInfo.userBehavior.getValue()))) {
                if(force) {
                    uploadBehaviorInBackground(resObject);
                } else {
                    saveToLocalDb(resObject);
                }
            } else {
                uploadBehaviorInBackground(resObject);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns early when canInit is false. Otherwise it records the context, then leaves if appId
     * is empty. It tries to load the upload keys, and runs the one-time setup only while no app id
     * has been stored yet, so later calls change neither the URL, the app id nor the secret, and
     * register no second set of callbacks.
     */
    public static void initSdk(final Context context, String appId, String appSecret, String baseUrl, Callback<Integer, Void> callback) {
        if (!StatConst.canInit) {
            return;
        }

        // Set before the app-id check so saveToLocalDb and refreshLocation have a context even
        // when appId is empty.
        appContext = context;
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        // Loaded once; after a failure it stays null and the next initSdk call tries again.
        if (uploadKeys == null) {
            try {
                String jsonAllKeys = StatUtils.readAsset(context, "uploadkey.json");
                uploadKeys = new JSONObject(jsonAllKeys);
            } catch (Exception e) {
            }
        }
        JStatHttpUtils.log("uploadKey =====" + uploadKeys);

        // only the first call with a valid app id initializes the SDK
        if (TextUtils.isEmpty(StatAntiTheftUtils.appId)) {
            JStatServiceCore.baseUrl = baseUrl;
            StatAntiTheftUtils.appId = appId;
            StatAntiTheftUtils.appSecret = appSecret;

            // The cast needs the application context to be an Application instance.
            Application baseContext = (Application) context.getApplicationContext();
            baseContext.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    super.onActivityCreated(activity, savedInstanceState);

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // after more than two minutes in the background the config is loaded again
                    setResumeTime(System.currentTimeMillis());
                    // Example: a pause at 100000 ms and a resume at 250000 ms give 150 s, more
                    // than 120, so the config is loaded again, which also restarts the heartbeat.
                    // A gap of 90 s restarts the heartbeat and flush loop directly. On the first
                    // resume pauseTime is still 0, so the gap is huge and the config reloads.
                    int pausedSeconds = (int) ((getResumeTime() - getPauseTime()) / 1000);
                    if (pausedSeconds > 60 * 2) {
                        initRemoteConfig(context, null, false);
                    } else {
                        startHeartbeat();
                        getHandler().sendEmptyMessageDelayed(100, getUploadInterval());
                    }

                    // Only when a stored row exists and the last map behavior had type 11, the
                    // pause length in seconds is written as that row's duration. The markers are
                    // then cleared so it is written only once, and pauseTime goes back to 0.
                    if (!TextUtils.isEmpty(getLastBehaviorId()) && getUserBehaviorType() != -1 && getUserBehaviorType() == 11) {
                        setUserBehaviorType(-1);
                        statDb.updateDuration(getLastBehaviorId(), (int) ((getResumeTime() - getPauseTime()) / 1000));
                        setLastBehaviorId(null);
                        setPauseTime(0);
                        setResumeTime(0);
                    }

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    super.onActivitySaveInstanceState(activity, outState);

                }


                @Override
                public void onActivityPaused(Activity activity) {

                    // Stops both loops while in the background; the time recorded here is what
                    // onActivityResumed measures against.
                    setPauseTime(System.currentTimeMillis());
                    getHandler().removeMessages(100);
                    stopHeartbeat();
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    super.onActivityStarted(activity);
                }


                @Override
                public void onActivityStopped(Activity activity) {
                    super.onActivityStopped(activity);
                }
            });

            // Opens the store here unless saveToLocalDb already did.
            if (statDb == null) {
                statDb = new StatDB(baseContext);
                statDb.onCreate(baseContext.openOrCreateDatabase("stat_db", Context.MODE_PRIVATE, null));
            }

            // The policy applies to the calling thread only: network access on that thread is
            // logged rather than blocked.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .detectNetwork()
                    .penaltyLog()
                    .build();
            StrictMode.setThreadPolicy(policy);

            loadRemoteConfig(context, callback, true);
        }
    }

    /**
     * Builds a report from fixed map keys, stores it or sends it at once, and needs an app id.
     * Calls less than 1000 ms after the last accepted one are dropped, e.g. calls at 0 and 600 ms
     * keep only the first, and one at 1200 ms is accepted.
     */
    public static void uploadBehaviorMap(final Context context, final String userId, final Map paramMap) {
        if (TextUtils.isEmpty(StatAntiTheftUtils.appId)) {
            return;
        }
        if (paramMap == null) {
            return;
        }
        if ((System.currentTimeMillis() - lastPostTime) < 1000) {
            return;
        }

        JStatHttpUtils.log("httpPostJsonRequest_saveBehaviors");
        lastPostTime = System.currentTimeMillis();

        try {
            final JSONObject resObject = new JSONObject();
            JSONObject params = new JSONObject();

            params.put("da", StatAntiTheftUtils.appId);
            params.put("di", deviceId);
            params.put("dn", deviceName);
            params.put("dct", (int) (System.currentTimeMillis() / 1000) + timeOffset);
            if (locationCoords != null && locationCoords.length == 2) {
                params.put("dlo", locationCoords[0]);
                params.put("dla", locationCoords[1]);
            }

            params.put("du", userId);
            params.put("dcs", sessionId);


            resObject.put("dd", params);


            // behavior fields
            params = new JSONObject();
            // A missing map key yields null, and JSONObject.put with a null value leaves that key
            // out of "d".
            params.put("dgi", paramMap.get("globalId"));
            if (paramMap.containsKey("userBehavior") && paramMap.get("userBehavior") != null) {
                String type = paramMap.get("userBehavior").toString();
                // Only digit-only values update the type, so after a value like "abc" the score
                // check below still uses the type from an earlier call.
                if (isNumeric(type)) {
                    userBehaviorType = Integer.parseInt(type);
                }
            }
            params.put("dub", paramMap.get("userBehavior"));
            params.put("dat", paramMap.get("articleType"));
            params.put("dbd", paramMap.get("readDuration"));
            params.put("dcl", paramMap.get("articleLength"));
            params.put("drl", paramMap.get("readLength"));
            params.put("dsp", paramMap.get("sharePlatform"));
            params.put("dsu", paramMap.get("shareLink"));
            params.put("dst", paramMap.get("shareTitle"));

            resObject.put("d", params);


            // score behaviors are sent right away, everything else is stored locally
            final boolean isScoreBehavior = scoreBehaviours != null && -1 != userBehaviorType && scoreBehaviours.contains(String.valueOf(userBehaviorType));
            if (!isScoreBehavior) {
                saveToLocalDb(resObject);
            } else {
                // Nothing is stored on this path, so when the send fails the catch only swallows
                // the error.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONArray details = new JSONArray();
                            details.put(resObject);
                            StringBuilder builder = new StringBuilder();
                            builder.append("articleType：").append(resObject.getJSONObject("d").opt("dat"));
                            final JSONObject body = new JSONObject();
                            body.put("d", details);
                            // Encrypts {"d": [report]}, the same body shape the batch uploads use.
                            JSONObject encrypted = StatAntiTheftUtils.encrypt(null, body, 0);
                            getHttpUtils().post(StatUtils.buildUrl(StatConst.UPLOADBEHAVIOR, getBaseUrl()) + "?AppID=" + StatAntiTheftUtils.appId, encrypted, false);
                        } catch (Exception e) {

                        }
                    }
                }.start();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Public entry for the install report that loadRemoteConfig builds.
     */
    public static void uploadCompetitorInstall(Context context, JSONArray array) {
        postCompetitorInstall(context, array);
    }

    /**
     * Reserved fragment hook; currently does nothing.
     *
     * @param fragment the fragment
     */
    public static void trackFragment(Fragment fragment) {
    }

    /**
     * Reserved fragment hook; currently does nothing.
     *
     * @param fragment the fragment
     */
    public static void untrackFragment(Fragment fragment) {
    }

    /**
     * Set encryption key and iv.
     *
     * @param key the key
     * @param iv  the iv
     */
    public static void setEncryptKeys(String key, String iv) {
        // Both must be non-null before any behavior is sent at once or any batch is flushed; until
        // then score behaviors are stored too.
        StatConst.k = key;
        StatConst.iv = iv;
    }


    /**
     * Sends the common fields with an empty user id, and puts the per-app install array under "d".
     */
    private static void postCompetitorInstall(final Context context, JSONArray array) {
        try {
            JSONObject postObject = new JSONObject();
            JSONObject params = new JSONObject();

            params.put("da", StatAntiTheftUtils.appId);
            params.put("di", deviceId);
            params.put("dn", deviceName);
            params.put("dct", (int) (System.currentTimeMillis() / 1000) + timeOffset);
            if (locationCoords != null && locationCoords.length == 2) {
                params.put("dlo", locationCoords[0]);
                params.put("dla", locationCoords[1]);
            }
            params.put("du", "");
            params.put("dcs", sessionId);

            postObject.put("dd", params);
            postObject.put("d", array);

            String url = StatUtils.buildUrl(StatConst.UPLOADCOMPETITORINSTALL, baseUrl);
            httpUtils.post(StatAntiTheftUtils.signUrl(url, postObject, 0), postObject, true);
        } catch (Exception e) {
        }
    }

    /**
     * Common "dd" fields shared by all reports; also used to fill stored rows that lack a session
     * id. JSON errors go to the caller.
     */
    private static void fillCommonFields(JSONObject params) throws JSONException {
        params.put("da", StatAntiTheftUtils.appId);
        params.put("di", deviceId);
        params.put("dn", deviceName);
        params.put("dct", (int) (System.currentTimeMillis() / 1000) + timeOffset);
        // Location is added only after refreshLocation has found positive coordinates.
        if (locationCoords != null && locationCoords.length == 2) {
            params.put("dlo", locationCoords[0]);
            params.put("dla", locationCoords[1]);
        }

        params.put("dcs", sessionId);
    }


    /**
     * Public entry to store an already built report without any send decision.
     */
    public static void saveBehavior(JSONObject resObject){
        saveToLocalDb(resObject);
    }

    /**
     * Stores a behavior in the local database, opening it first if needed.
     *
     * @param json
     */
    private static void saveToLocalDb(JSONObject json) {
        // Opens the store lazily; this needs appContext, so initSdk must have run past its canInit
        // check first.
        if (statDb == null) {
            Context baseContext = appContext.getApplicationContext();
            statDb = new StatDB(baseContext);
            statDb.onCreate(baseContext.openOrCreateDatabase("stat_db", Context.MODE_PRIVATE, null));
        }
        // Remembers the new row so a resume can write its duration.
        lastBehaviorId = statDb.insertBehavior(sessionId, json.toString());
    }


    /*
     * Reloads the stored location at most once per refresh interval.
     */
    private static void refreshLocation() {
        long now = System.currentTimeMillis();
        // Reloads when no coordinates are set or more than an hour has passed, e.g. a last load at
        // 0 and now at 3,700,000 ms.
        if (locationCoords == null || (now - lastLocationTime) > locationRefreshInterval) {
            String latText = StatConst.obtainData(appContext, "local_lat", "0");
            String lngText = StatConst.obtainData(appContext, "local_lng", "0");
            double lat = 0;
            double lng = 0;
            try {
                lat = Double.parseDouble(latText);
                lng = Double.parseDouble(lngText);
            } catch (Exception e) {
            }

            // Both stored values default to "0", and an unparsable value leaves 0, so the
            // coordinates are replaced only when both are above zero; otherwise the previous ones
            // stay.
            if (lat > 0 && lng > 0) {
                locationCoords = new double[]{lng, lat};
            }
            // Updated even when nothing was found, so the next try waits another full hour.
            lastLocationTime = now;

            // Device fields are refreshed at the same hourly pace as the location.
            refreshDeviceInfo();
            JStatHttpUtils.log("上报获取位置");
        }
    }

    /**
     * deviceId is fetched while empty and visitorId while null, so both are kept once found;
     * deviceName is read again on each call.
     */
    private static void refreshDeviceInfo() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = NetTools.getInstance().getDeviceId(appContext);
        }
        deviceName = NetTools.getDeviceName(appContext);
        if (visitorId == null) {
            visitorId = StatUtils.getVisitorId(appContext);
        }
    }

    /**
     * Message 100 flushes stored behaviors and schedules the next flush.
     */
    private static Handler heartbeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // While uploadInterval is 0 no follow-up message is posted, so the flush loop ends
            // until loadRemoteConfig or a resume schedules it again.
            if (msg.what == 100) {
                if (getUploadInterval() > 0) {
                    flushBehaviors();
                    getHandler().sendEmptyMessageDelayed(100, getUploadInterval());
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Uploads the behaviors stored in the local database.
     */
    public static void flushBehaviors() {
        // Public entry for one flush, outside the handler loop.
        uploadCachedBehaviors();
    }

    /**
     * Sends a heartbeat, refreshes the location and reschedules itself.
     */
    private static Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendHeartbeat();
            refreshLocationTask();
            // Posts itself again with the interval read at that moment, so the loop runs until
            // stopHeartbeat removes it.
            getHandler().postDelayed(this, getHeartbeatInterval());
        }

    };

    /**
     * Sends one heartbeat without touching the schedule.
     */
    public static void triggerHeartbeat() {
        sendHeartbeat();
    }

    public static void refreshLocationTask() {
        refreshLocation();
    }

    /**
     * Builds a heartbeat from the current page state and forces it, so it goes out at once even
     * when its type isn't a score behavior, unless no app id is set, in which case it is stored.
     */
    private static void sendHeartbeat() {
        JStatHttpUtils.log("sendHeartbeat =====" + uploadKeys);
        JSBCHeartBitBean heartbeat = new JSBCHeartBitBean();
        heartbeat.curChannel = behaviorInfo.curChannel;
        heartbeat.curTab = behaviorInfo.curTab;
        heartbeat.pageName = behaviorInfo.pageName;
        preReportBehavior(appContext, heartbeat, true);
    }

    /**
     * Sends a heartbeat now and starts the periodic heartbeat.
     */
    public static void startHeartbeat() {

        sendHeartbeat();
        // Removing first keeps only one pending heartbeat, even though both config loads and
        // resumes call this.
        heartbeatHandler.removeCallbacks(heartbeatRunnable);
        heartbeatHandler.postDelayed(heartbeatRunnable, heartbeatInterval);
        refreshLocation();
    }

    /**
     * Stops the periodic heartbeat.
     */
    public static void stopHeartbeat() {
        if (heartbeatHandler != null) {
            // Resetting the status pauses batched uploads until a config load or an immediate
            // upload sets "200" again.
            heartbeatStatus = "-1";
            heartbeatHandler.removeCallbacks(heartbeatRunnable);
        }
    }

    /**
     * One or more digits. Examples: "12" is true, "", "-1" and "1.5" are false, and null becomes
     * "null", which is false.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(str + "");
        return matcher.matches();
    }

    private static void uploadCachedBehaviors() {
        // nothing can be uploaded without key and iv
        if (StatConst.k == null || StatConst.iv == null) {
            JStatHttpUtils.log("上报等待 KVI为空！");
            return;
        }
        // upload only after the last request succeeded
        if (heartbeatStatus.equals("200")) {
            try {
                JStatHttpUtils.log("httpPostJsonRequest_uploadBehaviors");
                // Expects parallel "ids" and "contents" arrays in which the same index refers to
                // the same stored row.
                JSONObject object = statDb.queryBehaviors();
                JStatHttpUtils.log("statDB上报 object: " + object.toString());
                if (!object.has("ids")) {
                    return;
                }
                final JSONArray ids = object.optJSONArray("ids");
                if (ids == null || ids.length() <= 0) {
                    return;
                }
                JSONArray contents = object.optJSONArray("contents");
                if (contents == null) {
                    return;
                }
                final JSONArray oldArray = new JSONArray();
                final JSONArray newArray = new JSONArray();
                final JSONArray oldIds = new JSONArray();
                final JSONArray newIds = new JSONArray();
                // With an empty session id nothing is sorted or sent, and all rows stay for a
                // later flush.
                if (!TextUtils.isEmpty(sessionId)) {
                    int length = contents.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject json = contents.optJSONObject(i);
                        JSONObject dd = json.getJSONObject("dd");
                        String rowSessionId;
                        // Rows without "dcs" count as this session's and get the common fields,
                        // with the current time and session, filled in now.
                        if (dd.has("dcs")) {
                            rowSessionId = dd.getString("dcs");
                        } else {
                            rowSessionId = sessionId;
                            fillCommonFields(dd);
                        }
                        // Example with session "S2": a row with "dcs" "S1" goes into the old batch
                        // for the old-behavior endpoint, and a row with "S2" goes into the new
                        // batch.
                        if (rowSessionId.equals(sessionId)) {
                            newArray.put(json);
                            newIds.put(ids.get(i));
                            JStatHttpUtils.log("上报分流NEW " + json.toString());
                        } else {
                            oldArray.put(contents.getJSONObject(i));
                            oldIds.put(ids.get(i));
                        }
                    }
                }

                // Each batch is posted on its own thread with its own id list, so a failed post
                // leaves only its own rows in the store.
                if (oldArray.length() > 0) {
                    final JSONObject batch = new JSONObject();
                    batch.put("d", oldArray);
                    new Thread() {
                        @Override
                        public void run() {
                            JSONObject json = StatAntiTheftUtils.encrypt(null, batch, 0);
                            JStatHttpUtils.log("批量上报OLD 上报！AES" + String.valueOf(oldArray));
                            String status = getHttpUtils().post(StatUtils.buildUrl(StatConst.UPLOADOLDBEHAVIOR, getBaseUrl()) + "?AppID=" + StatAntiTheftUtils.appId, json, false);
                            // Deletes the rows it sent once the server took them; otherwise they
                            // stay for the next flush.
                            if ("200".equals(status)) statDb.deleteBehaviors(oldIds);
                        }
                    }.start();

                }

                if (newArray.length() > 0) {
                    final JSONObject batch = new JSONObject();
                    batch.put("d", newArray);
                    new Thread() {
                        @Override
                        public void run() {
                            JSONObject json = StatAntiTheftUtils.encrypt(null, batch, 0);
                            JStatHttpUtils.log("批量上报 上报！AES" + String.valueOf(newArray));
                            String status = getHttpUtils().post(StatUtils.buildUrl(StatConst.UPLOADBEHAVIOR, getBaseUrl()) + "?AppID=" + StatAntiTheftUtils.appId, json, false);
                            // Only this session's rows, and only once the server took them.
                            if ("200".equals(status)) statDb.deleteBehaviors(newIds);
                        }
                    }.start();
                }
            } catch (Exception e) {
            }
        } else {
            JStatHttpUtils.log("上报等待 心跳异常！");
        }
    }


    /**
     * Sends one report encrypted on a new thread; if encryption returns null, the report is stored
     * instead. The HTTP result becomes heartbeatStatus, so a non-"200" answer pauses batched
     * uploads until a later success.
     */
    private static void uploadBehaviorInBackground(final JSONObject json) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray();
                    array.put(json);
                    JSONObject params = new JSONObject();
                    params.put("d", array);
                    JSONObject encrypted = StatAntiTheftUtils.encrypt(null, params, 0);
                    if (encrypted == null) {
                        saveToLocalDb(json);
                        return;
                    }
                    String url = StatUtils.buildUrl(StatConst.UPLOADBEHAVIOR, getBaseUrl());
                    url += "?AppID=" + StatAntiTheftUtils.appId;
                    String status = getHttpUtils().post(url, encrypted, false);
                    // keep the behavior and reload the config when the server rejects the request
                    setHeartbeatStatus(status);
                    // Only "404" keeps the report and reloads the config; other non-"200" answers
                    // don't store it.
                    if (status.equals("404")) {
                        saveToLocalDb(json);
                        JStatHttpUtils.log("上报异常 心跳返回错误重新初始化！");
                        initRemoteConfig(appContext, null, false);
                    }
                    JStatHttpUtils.log("上报！" + params.toString() + "ASE:" + encrypted);

                } catch (Exception e) {
                }
            }
        }.start();
    }


    /**
     * Rebuilds and signs the request on every attempt, and calls itself again while the result is
     * "-1" and fewer than three retries have run. Example: four failures return "-1" after four
     * requests.
     */
    private static String fetchInitConfigWithRetry(Context context) {

        JSONObject object = StatUtils.buildInitParams(context, StatAntiTheftUtils.appId);
        String url = StatUtils.buildUrl(StatConst.INIT_CONFIG, baseUrl);
        String signedUrl = StatAntiTheftUtils.signUrl(url, object, 0);
        String result = httpUtils.post(signedUrl, object, true);
        if ("-1".equals(result) && retryCount < 3) {
            retryCount++;
            return fetchInitConfigWithRetry(context);
        }

        return result;
    }


    /**
     * Sets userBehaviorType int value.
     *
     * @param userBehaviorType the user behavior type int value
     * @return the int
     */
    public static int setUserBehaviorType(int userBehaviorType) {
        // Each setter in this group stores the value in its shared static field and returns it
        // unchanged.
        JStatServiceCore.userBehaviorType = userBehaviorType;
        return userBehaviorType;
    }

    /**
     * Sets time offset int value.
     *
     * @param timeOffset the time offset int value
     * @return the int
     */
    public static int setTimeOffset(int timeOffset) {
        JStatServiceCore.timeOffset = timeOffset;
        return timeOffset;
    }

    /**
     * Sets session id string value.
     *
     * @param sessionId the session id string value
     * @return the string
     */
    public static String setSessionId(String sessionId) {
        JStatServiceCore.sessionId = sessionId;
        return sessionId;
    }

    /**
     * Sets score behaviours list value.
     *
     * @param scoreBehaviours the score behaviours list value
     * @return the list
     */
    public static List setScoreBehaviours(List scoreBehaviours) {
        JStatServiceCore.scoreBehaviours = scoreBehaviours;
        return scoreBehaviours;
    }

    /**
     * Sets upload interval int value.
     *
     * @param uploadInterval the upload interval int value
     * @return the int
     */
    public static int setUploadInterval(int uploadInterval) {
        JStatServiceCore.uploadInterval = uploadInterval;
        return uploadInterval;
    }

    /**
     * Sets last behavior id string value.
     *
     * @param lastBehaviorId the last behavior id string value
     * @return the string
     */
    public static String setLastBehaviorId(String lastBehaviorId) {
        JStatServiceCore.lastBehaviorId = lastBehaviorId;
        return lastBehaviorId;
    }

    /**
     * Sets pause time long value.
     *
     * @param pauseTime the pause time long value
     * @return the long
     */
    public static long setPauseTime(long pauseTime) {
        JStatServiceCore.pauseTime = pauseTime;
        return pauseTime;
    }

    /**
     * Sets resume time long value.
     *
     * @param resumeTime the resume time long value
     * @return the long
     */
    public static long setResumeTime(long resumeTime) {
        JStatServiceCore.resumeTime = resumeTime;
        return resumeTime;
    }

    /**
     * Sets competitors list value.
     *
     * @param competitors the competitors list value
     * @return the list
     */
    public static List setCompetitors(List competitors) {
        JStatServiceCore.competitors = competitors;
        return competitors;
    }

    /**
     * Sets heartbeat interval int value.
     *
     * @param heartbeatInterval the heartbeat interval int value
     * @return the int
     */
    public static int setHeartbeatInterval(int heartbeatInterval) {
        JStatServiceCore.heartbeatInterval = heartbeatInterval;
        return heartbeatInterval;
    }

    /**
     * Sets retry count int value.
     *
     * @param retryCount the retry count int value
     * @return the int
     */
    public static int setRetryCount(int retryCount) {
        JStatServiceCore.retryCount = retryCount;
        return retryCount;
    }

    /**
     * Sets heartbeat status string value.
     *
     * @param heartbeatStatus the heartbeat status string value
     * @return the string
     */
    public static String setHeartbeatStatus(String heartbeatStatus) {
        JStatServiceCore.heartbeatStatus = heartbeatStatus;
        return heartbeatStatus;
    }

    /**
     * Gets user behavior type.
     *
     * @return the user behavior type
     */
    public static int getUserBehaviorType() {
        return userBehaviorType;
    }

    /**
     * Gets score behaviours.
     *
     * @return the score behaviours
     */
    public static List getScoreBehaviours() {
        return scoreBehaviours;
    }

    /**
     * Gets upload interval.
     *
     * @return the upload interval
     */
    public static int getUploadInterval() {
        return uploadInterval;
    }

    /**
     * Gets last behavior id.
     *
     * @return the last behavior id
     */
    public static String getLastBehaviorId() {
        return lastBehaviorId;
    }

    /**
     * Gets pause time.
     *
     * @return the pause time
     */
    public static long getPauseTime() {
        return pauseTime;
    }

    /**
     * Gets resume time.
     *
     * @return the resume time
     */
    public static long getResumeTime() {
        return resumeTime;
    }

    /**
     * Gets competitors.
     *
     * @return the competitors
     */
    public static List getCompetitors() {
        return competitors;
    }

    /**
     * Gets handler.
     *
     * @return the handler
     */
    public static Handler getHandler() {
        // The same handler carries the flush messages and the heartbeat runnable, so removing one
        // doesn't affect the other.
        return heartbeatHandler;
    }

    /**
     * Gets user model.
     *
     * @return the user model
     */
    public static JSBCStatisticUserModel getUserModel() {
        return userModel;
    }

    /**
     * Gets http utils.
     *
     * @return the http utils
     */
    public static JStatHttpUtils getHttpUtils() {
        return httpUtils;
    }

    /**
     * Gets heartbeat interval.
     *
     * @return the heartbeat interval
     */
    public static int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    /**
     * Gets the base URL.
     *
     * @return the base URL
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Fetch init config string.
     *
     * @param context the context
     * @return the string
     */
    public static String fetchInitConfig(Context context) {
        // The retry count isn't reset here, so only loadRemoteConfig gives a fresh budget of three
        // retries.
        return fetchInitConfigWithRetry(context);
    }
}
