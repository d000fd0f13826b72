/*
 * Orders search history items by date, newest first, by comparing the right item's date to the
 * left's.
 */
package ch.sunrise.sunrisetv.prefs;

import greendao.SearchHistoryItem;

import java.util.Comparator;

public class EntityNameComparator implements Comparator<SearchHistoryItem> {
    @Override
    public int compare(SearchHistoryItem lhs, SearchHistoryItem rhs) {
        return rhs.getDate().compareTo(lhs.getDate());
    }
}
