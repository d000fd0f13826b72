// Stand-in for the Android support library's v4 LongSparseArray (not served): the platform's
// android.util.LongSparseArray under the support name.
package android.support.v4.util;

public class LongSparseArray<E> extends android.util.LongSparseArray<E> {

    public LongSparseArray() {
        super();
    }

    public LongSparseArray(int initialCapacity) {
        super(initialCapacity);
    }
}
