package app;

import com.blankj.utilcode.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the logged-in user that the host app's login screen stores in "user_info"/"userinfo". */
public class JsonParser {

    /** The user's login name, or "" when nobody is logged in. */
    public static String getLoginName() {
        String info = SPUtils.getInstance("user_info").getString("userinfo", "");
        try {
            return new JSONObject(info).optString("loginname", "");
        } catch (JSONException e) {
            return "";
        }
    }

    /** The JSON array written in {@code text}. */
    public static JSONArray parseArray(String text) throws JSONException {
        return new JSONArray(text);
    }

    /** Forgets the logged-in user (logout). */
    public static void clear() {
        SPUtils.getInstance("user_info").clear();
    }
}
