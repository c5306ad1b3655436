package json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.Map;

/** The app's JSON helper, over Gson (so {@code @SerializedName} is honoured). */
public final class JsonUtils {
  private static final Gson GSON = new Gson();

  private JsonUtils() {}

  public static String toJson(Object value) {
    return GSON.toJson(value);
  }

  public static <T> T fromJson(String json, Class<T> type) {
    return json == null ? null : GSON.fromJson(json, type);
  }

  public static <T> T json2Object(String json, Class<T> type) {
    return fromJson(json, type);
  }

  /** The value at {@code key} of a JSON object, as text; "" when absent. */
  public static String getString(String json, String key) {
    Object value = getByPath(fromJson(json, Map.class), key);
    return value == null ? "" : value instanceof String ? (String) value : toJson(value);
  }

  /** The value at a dotted path ("a.b.c") of nested maps, or null where the path ends early. */
  public static Object getByPath(Object root, String path) {
    Object current = root;
    for (String key : path.split("\\.")) {
      if (!(current instanceof Map)) {
        return null;
      }
      current = ((Map<?, ?>) current).get(key);
    }
    return current;
  }

  /** The value at a dotted path of a JSON text, as text, or null where there is none. */
  public static String getStringByPath(String json, String path) {
    if (json == null || json.isEmpty()) {
      return null;
    }
    JsonElement element = JsonParser.parseString(json);
    Object value = getByPath(GSON.fromJson(element, Object.class), path);
    return value == null ? null : value instanceof String ? (String) value : toJson(value);
  }
}
