/*
 * Two sort orders for recordings, with a lookup from a stored ordinal.
 */
package ch.sunrise.sunrisetv.model.enums;

public enum PvrSortType {
    DEFAULT, ALPHABETICAL;

    public static PvrSortType getPvrSortTypeByOrdinal(int ordinal) {
        for (PvrSortType sortType : values()) {
            if (sortType.ordinal() == ordinal) return sortType;
        }
        // Any ordinal outside 0..1, such as -1 or 5, falls back to DEFAULT.
        return DEFAULT;
    }
}
