/*
 * Presenter contract keyed by broadcast id, with attach and detach inherited from
 * AssetDetailController.
 */
package ch.sunrise.sunrisetv.assetdetail;

import ch.sunrise.sunrisetv.mvp.base.AssetDetailController;

public interface RecordingPresenter extends AssetDetailController<RecordingView> {

    void loadEpgDetail(long broadcastId);

    void addRecording(long broadcastId);

    boolean isRecorded(long broadcastId);

}
