/*
 * Shows the movies downloaded for this device in a grid, loading them once read-storage permission
 * is available, either at once or after the request with code 113 is granted. After loading, a
 * main-thread handler runs refreshTask every second to redraw the grid, and onDestroy stops it.
 * The logo and the online button launch home deep-link intents built by overridable factory
 * methods. showProgress, setProgressPercent and hideProgress drive an unpacking overlay, and while
 * it is shown back presses are ignored.
 */
package com.quanora.browser.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.DownloadSession;
import app.download.MovieDownloader;
import app.core.res.AnimIds;
import app.core.ui.LayoutIds;
import app.brand.res.StringIds;
import app.drawable2.ViewIds;
import app.device.AppHelper;

import com.quanora.browser.utility.LibraryAdapter;

import java.util.List;

/**
 * Library of the downloaded movies
 */
public class LibraryActivity extends Activity {

    /**
     * The main UIThread Handler
     */
    private Handler mainHandler;

    /**
     * The adapter that populate the GridView with downloaded movies
     */
    private LibraryAdapter adapter;
    /**
     * The button that opens the online library
     */
    protected Button onlineButton;

    /**
     * boolean for the progress loading
     */
    private boolean loading = false;

    /**
     * Runs each second to refresh the grid; restarts the activity once the last movie is gone
     */
    Runnable refreshTask = new Runnable() {
        // Count from the previous tick; starting at 0 means a library that is empty at launch
        // never triggers a restart.
        int lastCount = 0;

        @Override
        public void run() {
            // Restarts only when the count drops to zero, e.g. 1 on the last tick and 0 now;
            // relaunching with the same intent runs loadLibraries again on the fresh list.
            if (adapter.getCount() == 0 && lastCount > 0) {
                finish();
                startActivity(getIntent());
                // Returning skips the re-post below, so this instance stops polling.
                return;
            }

            // Stored before notifying, so the next tick compares against this count.
            lastCount = adapter.getCount();
            adapter.notifyDataSetChanged();
            // Re-posting itself makes a one-second loop that runs until onDestroy removes it or
            // the restart branch ends it.
            mainHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Load the downloaded movies to the GridView
     */
    private void loadLibraries() {
        try {
            // Any exception in this method, including a missing view, is only logged, which can
            // leave the screen partly set up.
            List<DownloadSession> downloadSessions = MovieDownloader.listDownloadedMovies(this, AppHelper.getDeviceId(this));

            // instantiate our custom adapter class and set it to the gridview
            adapter = new LibraryAdapter(this, LayoutIds.row_library, downloadSessions, "fr");
            GridView library = (GridView) findViewById(ViewIds.listLibraries);
            library.setAdapter(adapter);

            // The handler and its first tick are created only here, so polling starts only after
            // the permission path reaches this method.
            mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(refreshTask, 1000);

            //Clicking the logo opens the home deep link in the library activity
            ImageView logo = (ImageView) findViewById(ViewIds.imgLogo);
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Activity context = (LibraryActivity) v.getContext();
                    Intent libraryIntent = createLibraryIntent();
                    libraryIntent.setData(Uri.parse(AppHelper.getDeepLinkScheme(getApplicationContext()) + "://link/home"));
                    context.startActivity(libraryIntent);
                }
            });

            LinearLayout noMovies = (LinearLayout) findViewById(ViewIds.layoutNoMovies);
            // With no downloads the grid is gone and the no-movies layout is shown; with one or
            // more it is the reverse.
            library.setVisibility(downloadSessions.size() > 0 ? View.VISIBLE : View.GONE);
            noMovies.setVisibility(downloadSessions.size() > 0 ? View.GONE : View.VISIBLE);
        } catch (Exception ex) {
            Log.e("myLog", "LibraryActivity Exception : " + ex.getMessage());
        }
    }

    /**
     * create the intent that opens the Library Activity
     * @return the new Library Activity intent
     */
    protected Intent createLibraryIntent() {
        // Overridable factory; subclasses can return their own activity class here.
        return new Intent(getApplicationContext(), LibraryActivity.class);
    }

    /**
     * hide the unpacking progress
     */
    public void hideProgress(){
        final LinearLayout linearLayout = (LinearLayout) findViewById(ViewIds.linProgress);
        linearLayout.setVisibility(View.GONE);
        // Clearing the flag lets back presses work again.
        loading = false;
    }

    @Override
    public void onBackPressed(){
        // While loading, the back press is ignored entirely.
        if(!loading){
            super.onBackPressed();
            // Called after super.onBackPressed so this animation replaces the default one for that
            // transition.
            overridePendingTransition(AnimIds.webview_reappear_left, AnimIds.webview_reappear_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("myLog", "com.quanora.browser.activities.LibraryActivity");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_library);

        // click Listener on the button
        onlineButton = (Button) findViewById(ViewIds.onlineLibrary);
        onlineButton.setTextColor(AppHelper.getPartnerColor(this));
        // A null transformation shows the label exactly as written instead of any all-caps form.
        onlineButton.setTransformationMethod(null);
        onlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onlineButton.setTextColor(Color.WHITE);
                try {
                    // Opens the mobile screen at the home deep link and finishes this one; if no
                    // activity resolves the intent, the error is logged and this screen stays
                    // open.
                    Intent intent = createMobileIntent();
                    intent.setData(Uri.parse(AppHelper.getDeepLinkScheme(getApplicationContext()) + "://link/home"));
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException ex) {
                    Log.e("myLog", "Could not create the new Intent");
                }
            }
        });

        // Runtime permission is checked only on API 23 and above; earlier versions load right
        // away.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 113);
        } else {
            loadLibraries();
        }
    }

    @Override
    protected void onDestroy() {
        // Null when loadLibraries never ran, e.g. while permission is pending or after it was
        // denied.
        if (mainHandler != null) {
            mainHandler.removeCallbacks(refreshTask);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 113) {
            // An empty or denied result leaves the grid unloaded and starts no polling.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadLibraries();
            }
        }
    }

    /**
     * show the unpacking progress
     */
    public void showProgress() {
        // Setting the flag first blocks back presses at once; the three lines are then reset to
        // the unpack text, 0% and the advertising text before the overlay appears.
        this.loading = true;
        final TextView txtProgress1 = (TextView) findViewById(ViewIds.progressTxt1);
        final TextView txtProgress2 = (TextView) findViewById(ViewIds.progressTxt2);
        final TextView txtProgress3 = (TextView) findViewById(ViewIds.progressTxt3);
        txtProgress1.setText (getString(StringIds.unpack_movie));
        txtProgress2.setText ("0%");
        txtProgress3.setText (getString(StringIds.unpack_movie_advertising));
        final LinearLayout linearLayout = (LinearLayout) findViewById(ViewIds.linProgress);
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * create the intent that opens the Mobile Activity
     * @return the new Mobile Activity intent
     */
    protected Intent createMobileIntent() {
        // Unlike createLibraryIntent, this uses the activity itself as the context rather than the
        // application context.
        return new Intent(this, MobileActivity.class);
    }

    /**
     * set the unpacking progress %
     * @param value the new value of progress
     */
    public void setProgressPercent(int value) {
        final TextView txtProgress = (TextView) findViewById(ViewIds.progressTxt2);
        // Updates only the middle progress line, e.g. 42 becomes 42%.
        txtProgress.setText(value + "%");
    }
}
