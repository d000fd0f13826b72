package ch.sunrise.sunrisetv.download.job;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import ch.sunrise.sunrisetv.model.recording.DownloadState;

import rx.Observable;
import rx.Subscriber;

public class DownloadJobClient implements DownloadJobController<DownloadState> {

    private DownloadJobService.DownloadJobBinder binder;
    private Subscriber<? super DownloadState> observer;
    private Context context;

    public DownloadJobClient(Context context) {
        this.context = context;
        this.context.bindService(new Intent(this.context, DownloadJobService.class), createServiceConnection(), Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service instanceof DownloadJobService.DownloadJobBinder) {
                    binder = (DownloadJobService.DownloadJobBinder) service;
                }

                if (observer != null) {
                    binder.getStates().subscribe(observer);
                    observer = null;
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
        if (binder == null) {
            return Observable.create(new Observable.OnSubscribe<DownloadState>() {
                @Override
                public void call(Subscriber<? super DownloadState> subscriber) {
                    observer = subscriber;
                }
            });
        } else {
            return binder.getStates();
        }
    }
}
