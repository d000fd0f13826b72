/*
 * Gets the current time from an NTP server on a background thread and returns it as a Calendar in
 * the configured time zone. The constructor keeps the default server and zone when it gets empty
 * arguments. doInBackground builds the time from the client's offset and sync reading, or returns
 * null if the query fails. onPostExecute replaces null with device time, so the callback always
 * gets a Calendar, and then passes the result to Checks.ignore together with reportResult.
 */
package de.obvovan.lib.backend.task;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import de.obvovan.lib.backend.util.NtpClient;
import de.obvovan.lib.backend.util.calendar.CalendarSource;
import de.obvovan.lib.backend.util.Checks;

import callbacks.ResponseCallback;
import de.obvovan.lib.log.Logger;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * AsyncTask for retrieving the current time from a NTP-Server.
 */
public class NtpTimeTask extends AsyncTask<Void, Void, Calendar> {

    /**
     * The callback to execute once the request has finished
     */
    private ResponseCallback<Calendar> callback;
    /**
     * The TimeZone id to use
     */
    protected String timeZone = "Europe/Berlin";
    /**
     * The NTP-Server to use
     */
    protected String ntpServer = "de.pool.ntp.org";
    /**
     * Whether the task should report an error if any occour
     */
    private boolean reportResult = false;

    public NtpTimeTask( ResponseCallback<Calendar> callback, String ntpServer, String timeZone, boolean reportResult ) {

        this.callback = callback;
        this.reportResult = reportResult;

        // A null or empty argument keeps the default server or zone.
        if ( ! TextUtils.isEmpty( ntpServer ) )
            this.ntpServer = ntpServer;

        if( ! TextUtils.isEmpty( timeZone ) )
            this.timeZone = timeZone;
    }

    @Override
    protected Calendar doInBackground ( Void... params ) {

        NtpClient client = new NtpClient();

        // If the query fails, the result is null, which onPostExecute replaces with device time.
        if( client.queryServer( ntpServer, 5000 ) ) {

            long clockOffset = client.getClockOffset();
            long lastSync = client.getLastSyncElapsed();
            long elapsedTime = SystemClock.elapsedRealtime();
            // The result moves forward by the time that passed since lastSync; e.g. offset
            // 1,000,000, lastSync 500 and elapsed 800 give 800 + 1,000,000 − 500 = 1,000,300.
            long currentTime = elapsedTime + clockOffset - lastSync;

            // The locale is fixed to US; an unknown zone ID makes TimeZone.getTimeZone fall back
            // to GMT.
            Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( timeZone ), Locale.US );

            calendar.setTimeInMillis( currentTime );

            return calendar;
        }

        return null;
    }

    @Override
    protected void onPostExecute( Calendar calendar ) {

        if ( calendar == null ) {

            Logger.warn( "Request to NTP-Server: " + ntpServer + " failed. The current client time will be returned instead" );

            // The fallback uses the same zone as a successful result, so callers get a consistent
            // zone either way.
            calendar = Calendar.getInstance( TimeZone.getTimeZone( timeZone ), Locale.US );
        }

        if ( this.callback != null )
            this.callback.onResult( calendar );

        Checks.ignore( new CalendarSource( calendar ), reportResult );
    }
}
