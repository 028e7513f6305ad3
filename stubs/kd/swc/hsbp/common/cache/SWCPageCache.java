// Stands in for the host platform's SWCPageCache: values by key for one page, shared by every instance.
package kd.swc.hsbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SWCPageCache {

    private static final Map<String, Map<String, Object>> PAGES = new ConcurrentHashMap<>();

    private final Map<String, Object> values;

    public SWCPageCache(String pageId) {
        values = PAGES.computeIfAbsent(pageId, key -> new ConcurrentHashMap<>());
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    public void remove(String key) {
        values.remove(key);
    }

    // puts and removes are written at once
    public void saveChanges() {
    }
}
