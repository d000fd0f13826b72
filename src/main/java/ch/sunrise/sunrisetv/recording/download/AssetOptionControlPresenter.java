/*
 * Presenter contract behind AssetOptionControlFragment. The fragment calls showBroadcast then
 * setRecordingState when a broadcast is set, and showPvrStatus then setRecordingState when a
 * status arrives. It calls setDate from the recording actions, with true only for a series, and
 * sendPush2Tv after the parental check. setListener receives the host's ServiceAccessor in
 * onAttach. isRecording and isDownloaded guide the recording dialog.
 */
package ch.sunrise.sunrisetv.recording.download;

import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.PvrStatus;
import ch.sunrise.sunrisetv.model.recording.DownloadDependency;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.mvp.base.AssetDetailController;
import ch.sunrise.sunrisetv.playback.VideoPlayerFragment.PlayerType;
import ch.sunrise.sunrisetv.service.ServiceAccessor;
import ch.sunrise.sunrisetv.service.XmppService;

import org.joda.time.DateTime;

public interface AssetOptionControlPresenter extends AssetDetailController<AssetOptionControlView> {

    void setRecordingState(PlayerType recordingState);

    void showBroadcast(EpgDetail epgDetail, DateTime currentTime,
                       Channel channel, boolean startPlaybackIfRecording);

    void showPvrStatus(PvrStatus pvrStatus);

    void sendPush2Tv(XmppService.PlayerMode mode);

    void setListener(ServiceAccessor xmppService);

    void setDate(DateTime time, boolean cleanUp);

    DownloadState.Case getDownloadCase();

    boolean isDownloaded();

    void setDownloadProgress(long progress);

    DownloadDependency getDownloadDependency();

    boolean isRecording();

    void refresh();

}
