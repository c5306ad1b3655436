// Stands in for the content service (likes, collects and comments of articles, kept by the host's server, outside
// this app): it keeps which ids are liked and collected while the app runs, answers whether an action changed that,
// and shows a comment page's title where the host would open its comments.
package content;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ContentService {
    private static final Set<String> liked = new HashSet<>();
    private static final Set<String> collected = new HashSet<>();

    private ContentService() {}

    /** [action] is like, cancelLike, collect or cancelCollect; [params] a JSON object with the content's "id". */
    public static boolean act(String action, String params) {
        String id;
        try {
            id = new JSONObject(params).optString("id");
        } catch (JSONException e) {
            return false;
        }
        if (id.isEmpty()) return false;
        switch (action) {
            case "like": return liked.add(id);
            case "cancelLike": return liked.remove(id);
            case "collect": return collected.add(id);
            case "cancelCollect": return collected.remove(id);
            default: return false;
        }
    }

    public static void openComment(Context context, Map<String, String> params) {
        String title;
        try {
            title = new JSONObject(params.get("commentParams")).optString("title");
        } catch (JSONException e) {
            title = "";
        }
        Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
    }
}
