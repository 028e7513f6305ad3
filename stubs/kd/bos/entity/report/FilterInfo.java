// Stands in for the host platform's FilterInfo: the report's filter items by key.
package kd.bos.entity.report;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class FilterInfo {

    private final Map<String, Object> filterItems = new LinkedHashMap<>();

    public void addFilterItem(String key, Object value) {
        filterItems.put(key, value);
    }

    public Map<String, Object> getFilterItems() {
        return filterItems;
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) filterItems.get(key);
    }

    public String getString(String key) {
        return Objects.toString(filterItems.get(key), null);
    }
}
