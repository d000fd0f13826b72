/*
 * Sorts favorite channel lists by name case-insensitively and breaks ties by case-sensitive order,
 * so "News" sorts before "news" and only identical names compare equal.
 */
package ch.sunrise.sunrisetv.prefs;

import greendao.FavoriteChannelList2;

import java.util.Comparator;

/**
 * Vergleicht FavoriteChannelLists nach ihrer Benennung.
 */
public class NameComparator implements Comparator<FavoriteChannelList2> {

	public int compare(FavoriteChannelList2 cl1, FavoriteChannelList2 cl2) {
		int c = String.CASE_INSENSITIVE_ORDER.compare(cl1.getName(),
				cl2.getName());
		if (c == 0) {
			c = cl1.getName().compareTo(cl2.getName());
		}
		return c;
	}

}
