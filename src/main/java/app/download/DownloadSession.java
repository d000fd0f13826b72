/*
 * Holds a mode and a Context, plus up to three PartialDownload tasks: primary, backup and extra.
 * Each task stays null, and its getter returns null, until the matching create method runs.
 * Calling a create method again replaces the task it made before.
 */
package app.download;

import android.content.Context;

import org.json.JSONObject;

public class DownloadSession {
 
    private int         mode;
    private Context     context;
    
    private PartialDownload     primaryTask;
    private PartialDownload     backupTask;
    private PartialDownload     extraTask;
    
    public DownloadSession(Context context,int mode)
    {
        this.mode           = mode;
        this.context        = context;
        this.context        = context;
        
        this.primaryTask    = null;
        this.backupTask     = null;
        this.extraTask      = null;
    }

    public void createPrimary(String url) {
        this.primaryTask = new PartialDownload(context, url, 2, 100, 2);
    }
    
    public PartialDownload getPrimaryTask() {
        return this.primaryTask;
    }
    
    public int getMode() {
        return this.mode;
    }
    
    public PartialDownload getBackupTask() {
        return this.backupTask;
    }
    
    public PartialDownload getExtraTask() {
        return this.extraTask;
    }

    public void startRequest(String url, JSONObject timecode) {
        ResumedDownload r = new ResumedDownload(context, url, 2, 100, 3, timecode);
    }

    public void createBackup(String url) {
        backupTask = new PartialDownload(context,url,2,100,1);
    }

    /**
     * The third and fourth constructor arguments come from the caller's start and end, instead of
     * the fixed 2 and 100 that createPrimary and createBackup pass.
     */
    public void createExtra(String url, int start, int end) {
        extraTask = new PartialDownload(context, url, start, end, 4);
    }

    /**
     * Returns whatever MovieDownloader.deleteMovie reports for this session's mode and context.
     */
    public boolean isReady() {
        return MovieDownloader.deleteMovie(mode, context);
    }
}
