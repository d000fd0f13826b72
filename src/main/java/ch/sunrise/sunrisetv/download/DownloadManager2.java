/*
 * Declares control of one stream download: startDownload returns an observable of states, with
 * pause, resume, stop and state queries alongside.
 */
package ch.sunrise.sunrisetv.download;

import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.model.thinkanalytics.Stream;

import rx.Observable;

public interface DownloadManager2 {

  public boolean isRunning();
  public Observable<DownloadState> startDownload(Stream stream);
  public void pause();
  public void resume();
  public void stop();
  public DownloadState getState();
  public long getBroadcastId();

}
