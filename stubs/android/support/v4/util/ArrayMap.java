// Stand-in for the Android support library's v4 ArrayMap (not served): a Map kept in the platform's
// android.util.ArrayMap (which is final, so it is held, not extended).
package android.support.v4.util;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the support ArrayMap, no keyAt, valueAt or capacity constructor.
 */
public class ArrayMap<K, V> extends AbstractMap<K, V> implements Map<K, V> {

    private final android.util.ArrayMap<K, V> mMap;

    public ArrayMap() {
        mMap = new android.util.ArrayMap<>();
    }

    @Override
    public int size() {
        return mMap.size();
    }

    @Override
    public boolean containsKey(Object key) {
        return mMap.containsKey(key);
    }

    @Override
    public V get(Object key) {
        return mMap.get(key);
    }

    @Override
    public V put(K key, V value) {
        return mMap.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return mMap.remove(key);
    }

    @Override
    public void clear() {
        mMap.clear();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return mMap.entrySet();
    }

    @Override
    public Set<K> keySet() {
        return mMap.keySet();
    }

    @Override
    public Collection<V> values() {
        return mMap.values();
    }
}
