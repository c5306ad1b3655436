package params;

import java.util.LinkedHashMap;
import java.util.Map;

/** Request or statistics parameters from named values: every key kept, in order, a missing value as "". */
public final class ParamsBuilder {
    private ParamsBuilder() {
    }

    public static Map<String, String> build(Map<String, String> values) {
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, String> value : values.entrySet()) {
            params.put(value.getKey(), value.getValue() == null ? "" : value.getValue());
        }
        return params;
    }
}
