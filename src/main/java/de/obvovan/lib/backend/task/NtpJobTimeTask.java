/*
 * Gets the NTP time like its superclass and also saves it together with the device's monotonic
 * clock reading taken when the result arrives. onPostExecute stores the pair in the "backendSP"
 * preferences only when the query succeeded. If scheduleJob is set and the API level is at least
 * 21, it schedules a JobScheduler job for NTPTimeJobService that carries the server and time zone.
 * Finally the superclass runs its fallback and delivers the callback.
 */
package de.obvovan.lib.backend.task;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.SystemClock;

import de.obvovan.lib.backend.ntp.NTPTimeJobService;

import callbacks.ResponseCallback;

import java.util.Calendar;

public class NtpJobTimeTask extends NtpTimeTask {

    private Context context;
    private boolean scheduleJob;

    public NtpJobTimeTask(ResponseCallback<Calendar> callback, String ntpServer, String timeZone, Context context, boolean scheduleJob) {

        // Passes reportResult as false, so the superclass's Checks.ignore call always receives
        // false.
        super(callback, ntpServer, timeZone, false);

        this.context = context;
        this.scheduleJob = scheduleJob;
    }

    @Override
    protected void onPostExecute( Calendar calendar ) {

        // A null calendar means the query failed; nothing is written, so any earlier stored pair
        // stays.
        if( calendar != null ) {

            long serverTime = calendar.getTimeInMillis();
            // elapsedRealtime counts from boot and is unaffected by changes to the wall clock, so
            // the stored pair stays consistent.
            long clientTime = SystemClock.elapsedRealtime();

            SharedPreferences prefs = context.getSharedPreferences( "backendSP", Context.MODE_PRIVATE );

            prefs.edit()
                .putLong( "latestNtpTime", serverTime )
                .putLong( "lastRequestTime", clientTime )
            .apply();
        }

        // The job is scheduled even when the query failed.
        if( scheduleJob && Build.VERSION.SDK_INT >= 21 )
            scheduleSyncJob();

        // The superclass replaces a null calendar with device time before calling the callback.
        super.onPostExecute( calendar );
    }

    @TargetApi ( 21 )
    private void scheduleSyncJob () {

        ComponentName component = new ComponentName( context, NTPTimeJobService.class );
        // Job id 2 is fixed, so scheduling again replaces a pending job with the same id instead
        // of adding another.
        JobInfo.Builder builder = new JobInfo.Builder(2, component );

        // 1000 * 60 * 60 * 2 = 7,200,000 ms.
        builder.setMinimumLatency( 1000 * 60 * 60 * 2 );//Run after at least 2 hours
        builder.setRequiresCharging( true );
        builder.setRequiredNetworkType( JobInfo.NETWORK_TYPE_UNMETERED ); //Only run on an unmetered network

        PersistableBundle bundle = new PersistableBundle();

        // The extras give the job the same server and time zone as this task.
        bundle.putString( "ntpServer", ntpServer );
        bundle.putString( "timeZone", timeZone );

        builder.setExtras( bundle );

        JobScheduler scheduler = ( JobScheduler ) context.getSystemService( Context.JOB_SCHEDULER_SERVICE );

        scheduler.schedule( builder.build() );
    }
}
