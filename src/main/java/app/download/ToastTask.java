/*
 * Shows a long toast with the first string passed to execute. doInBackground only stores the text,
 * and onPostExecute shows it on the main thread.
 */
package app.download;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class ToastTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private int toastDuration;
    private String message;

    public ToastTask(Context context) {

        this.context = context;
        this.toastDuration = Toast.LENGTH_LONG;
        this.message = "";
    }

    @Override
    protected Boolean doInBackground(String... urls) {
    
        // Executing with no arguments makes urls[0] throw ArrayIndexOutOfBoundsException in the
        // background.
        this.message = urls[0];
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Toast toast = Toast.makeText(this.context, this.message, this.toastDuration);
        toast.show();
    }
}
