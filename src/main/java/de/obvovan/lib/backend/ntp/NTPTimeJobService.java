/*
 * Runs a scheduled job on API 21 and later that reads an NTP server and a time zone from the job's
 * extras and passes them to an NtpJobTimeTask. The job stays active until the task's callback
 * delivers a result, and then it finishes without rescheduling.
 */
package de.obvovan.lib.backend.ntp;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import callbacks.ResponseCallback;

import de.obvovan.lib.backend.task.NtpJobTimeTask;
import de.obvovan.lib.log.Logger;

import java.util.Calendar;

@TargetApi(21)
public class NTPTimeJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.info("NTP Job started");

        final String ntpServer = params.getExtras().getString("ntpServer");
        final String timeZone = params.getExtras().getString("timeZone");

        new NtpJobTimeTask(new ResponseCallback<Calendar>() {
            @Override
            public void onResult(Calendar response) {
                jobFinished(params, false);
            }
        }, ntpServer, timeZone, this, true).execute();

        // Returning true tells the scheduler that work continues asynchronously, so jobFinished
        // must be called later from the callback.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.info("NTP finished");
        // Returning false asks the scheduler not to reschedule a job that was stopped early.
        return false;
    }
}
