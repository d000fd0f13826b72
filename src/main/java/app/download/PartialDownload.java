/*
 * Describes one movie .zip whose download may still be running. When built with state 4, it looks
 * for the .tmp progress file beside the zip. If found, it reads the saved downloadReference,
 * attaches a polling DownloadTracker to that download, and updates status and progress from its
 * callbacks. If absent, the movie counts as finished, with status 2 and progress 100.
 * cancelDownload removes the tracked download.
 */
package app.download;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PartialDownload{
    private String zipPath;
    private int status; // 1 in progress; 2 success
    private int progress;
    private int state;
    private File tempFile;
    private DownloadTracker tracker;
    private StatusListener statusListener;
    private Context context;

    public PartialDownload(Context context, String zipPath, int status, int progress, int state) {
        this.zipPath = zipPath;
        this.status = status;
        this.progress = progress;
        this.state = state;
        this.context = context;

        // Only state 4 loads saved state; other states keep the passed status and progress and
        // create no tracker.
        if(this.state == 4) {
            this.loadState();
        }
    }

    private void loadState() {
        // The progress file has the zip's path with .tmp instead of .zip, e.g. 42.zip becomes
        // 42.tmp, matching the path MovieDownloader writes.
        String tempPath = this.zipPath.replace(".zip", ".tmp");
        this.tempFile = new File(tempPath);

        if(this.tempFile.exists()) {
            StringBuilder stateBuilder = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(this.tempFile));
                String line;

                while ((line = br.readLine()) != null) {
                    stateBuilder.append(line);
                }
                br.close();
            }
            catch (IOException e) {
            }

            String stateString = stateBuilder.toString();

            // Stays -1 when the file cannot be read or has no downloadReference; the tracker is
            // still created with that id.
            long reference = -1;
            try {
                JSONObject jsonObject = new JSONObject(stateString);
                reference = jsonObject.getLong("downloadReference");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.tracker = new DownloadTracker(this.context, reference, 1);
            this.tracker.startPolling();

            ProgressListener listener = new ProgressListener() {
                @Override
                public void onProgress(int currentProgress, int currentStatus, long reference) {
                    // Runs on the tracker's polling thread; the values it stores are what
                    // getStatus and getProgress return afterwards.
                    status = currentStatus;
                    progress = currentProgress;

                    if(statusListener != null) {
                        statusListener.onStatusChanged(currentProgress, currentStatus);
                    }
                }
            };

            this.tracker.setProgressListener(listener);
        } else {
            this.status = 2;
            this.progress = 100;
        }
    }

    public String getZipPath() {
        return zipPath;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return this.progress;
    }

    public Boolean cancelDownload() {
        // True only when DownloadManager removed the download; the tracker then also unregisters
        // its receivers.
        return this.tracker.cancelDownload();
    }
}
