package ch.sunrise.sunrisetv.prefs;

import greendao.ChannelEntry;

import java.util.Comparator;

public class EntityNameComparator implements Comparator<ChannelEntry> {
    @Override
    public int compare(ChannelEntry lhs, ChannelEntry rhs) {
        return rhs.getName().compareTo(lhs.getName());
    }
}
