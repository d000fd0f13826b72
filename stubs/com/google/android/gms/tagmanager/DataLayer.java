// Stand-in for Play services Tag Manager's com.google.android.gms.tagmanager.DataLayer (not served): push merges
// the map into the data layer's model (read with get) and keeps every pushed map, in order, for getPushed();
// no tags are fired and nothing leaves the machine.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {
    private final Map<String, Object> model = new HashMap<>();
    private final List<Map<String, Object>> pushed = new ArrayList<>();

    DataLayer() {
    }

    /** Builds a map from alternating keys and values. */
    public static Map<String, Object> mapOf(Object... objects) {
        if (objects.length % 2 != 0) {
            throw new IllegalArgumentException("expected even number of key-value pairs");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < objects.length; i += 2) {
            if (!(objects[i] instanceof String)) {
                throw new IllegalArgumentException("key is not a string: " + objects[i]);
            }
            map.put((String) objects[i], objects[i + 1]);
        }
        return map;
    }

    public synchronized void push(Map<String, Object> update) {
        pushed.add(Collections.unmodifiableMap(new HashMap<>(update)));
        // putAll replaces a nested map outright, where the Tag Manager data layer merges nested
        // maps key by key.
        model.putAll(update);
    }

    public synchronized Object get(String key) {
        return model.get(key);
    }

    /** Every map pushed so far, oldest first. */
    public synchronized List<Map<String, Object>> getPushed() {
        return Collections.unmodifiableList(new ArrayList<>(pushed));
    }
}
