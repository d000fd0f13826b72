/*
 * A ChoiceItem that pairs display text with the DownloadQuality it stands for, so a selection list
 * can hand back the chosen quality.
 */
package ch.sunrise.sunrisetv.model;

import ch.sunrise.sunrisetv.model.manual.ChoiceItem;
import ch.sunrise.sunrisetv.model.recording.DownloadQuality;

public class DownloadQualityItem extends ChoiceItem {

    private final DownloadQuality mDownloadQuality;

    public DownloadQualityItem(String itemText, DownloadQuality downloadQuality) {
        super(itemText, false);
        mDownloadQuality = downloadQuality;
    }

    public DownloadQuality getDownloadQuality() {
        return mDownloadQuality;
    }
}
