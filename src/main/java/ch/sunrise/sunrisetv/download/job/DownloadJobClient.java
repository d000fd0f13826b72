/*
 * Client-side controller that binds to the download service on construction and forwards schedule
 * and cancel requests as service start intents, so those work before the binding completes. State
 * updates come from the service binder. Subscribers that arrive before the connection are parked
 * in pendingObservers and attached to the binder's stream once onServiceConnected runs. Locking on
 * that list orders the two paths.
 */
package ch.sunrise.sunrisetv.download.job;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import ch.sunrise.sunrisetv.model.recording.DownloadState;

import rx.Observable;
import rx.Subscriber;

public class DownloadJobClient implements DownloadJobController<DownloadState> {

    private DownloadJobService.DownloadJobBinder binder;
    /**
     * Subscribers waiting for the binder; every access synchronizes on the list itself.
     */
    private final List<Subscriber<? super DownloadState>> pendingObservers = new ArrayList<>();
    private Context context;

    public DownloadJobClient(Context context) {
        this.context = context;
        // BIND_AUTO_CREATE creates the service if it is not already running, so observing states
        // does not depend on a download having been started.
        this.context.bindService(new Intent(this.context, DownloadJobService.class), createServiceConnection(), Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Because this holds the same lock as the deferred subscribe below, a subscriber
                // is either queued before this drain or finds the binder already set, and so is
                // not dropped in between.
                synchronized (pendingObservers) {
                    if (service instanceof DownloadJobService.DownloadJobBinder) {
                        binder = (DownloadJobService.DownloadJobBinder) service;
                    }

                    for (Subscriber<? super DownloadState> pending : pendingObservers) {
                        binder.getStates().subscribe(pending);
                    }
                    pendingObservers.clear();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                binder = null;
            }
        };
    }

    @Override
    public void scheduleDownload(DownloadJob job) {
        DownloadJobService.startDownload2(context, job);
    }

    @Override
    public void cancelDownload(long broadcastId) {
        DownloadJobService.cancelDownload(context, broadcastId);
    }

    @Override
    public Observable<DownloadState> observeStates() {
        // Checking binder outside the lock is only a shortcut; the deferred observable checks it
        // again under the lock at subscription time.
        if (binder == null) {
            return Observable.create(new Observable.OnSubscribe<DownloadState>() {
                @Override
                public void call(Subscriber<? super DownloadState> subscriber) {
                    synchronized (pendingObservers) {
                        if (binder != null) {
                            binder.getStates().subscribe(subscriber);
                        } else {
                            pendingObservers.add(subscriber);
                        }
                    }
                }
            });
        } else {
            // Hands out the service's behavior relay directly, so a new subscriber immediately
            // receives the latest state.
            return binder.getStates();
        }
    }
}
