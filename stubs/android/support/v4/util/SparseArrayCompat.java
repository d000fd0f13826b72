// Stand-in for the Android support library's v4 SparseArrayCompat (not served; AdapterDelegates3 calls it): the
// platform's android.util.SparseArray under the support name.
package android.support.v4.util;

public class SparseArrayCompat<E> extends android.util.SparseArray<E> {

    public SparseArrayCompat() {
        super();
    }

    public SparseArrayCompat(int initialCapacity) {
        super(initialCapacity);
    }
}
