// Stand-in for the asset (track) selection types of the TelviNex player SDK (not shipped): the playing asset's
// indexes and the key/value properties of one video / audio track.
package com.telvinex.OSMPPlayer;

public interface VOCommonPlayerAssetSelection {

    interface VOOSMPAssetIndex {
        int getVideoIndex();

        int getAudioIndex();

        int getSubtitleIndex();
    }

    interface VOOSMPAssetProperty {
        int getPropertyCount();

        String getKey(int index);

        Object getValue(int index);
    }

    int getVideoCount();

    int getAudioCount();

    VOOSMPAssetIndex getPlayingAsset();

    VOOSMPAssetProperty getVideoProperty(int index);

    VOOSMPAssetProperty getAudioProperty(int index);
}
