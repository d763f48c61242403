package common;

import java.util.LinkedHashMap;
import java.util.Map;

/** An analytics event under construction: named parameters added in order. */
public class AnalyticsEvent {
    public final Map<String, String> params = new LinkedHashMap<>();

    public AnalyticsEvent addParam(String key, String value) {
        params.put(key, value);
        return this;
    }
}
