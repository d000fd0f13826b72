/*
 * Adapter for the offline library list: each row shows a poster and one action strip for a
 * DownloadSession, which lets the user play, delete or cancel it. getView picks the strip from the
 * session's tasks. An extra task with status 1 shows progress and a cancel button, while a backup
 * task or a finished extra task shows play and delete. Playing a backup starts the player
 * directly, whereas a finished extra task is first unzipped beside its archive with folder-size
 * progress and played when extraction completes. Delete and cancel each go through a confirmation
 * dialog and end in removeItem, which drops only sessions that report ready.
 */
package com.quanora.browser.utility;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.device.AppHelper;
import app.download.CompletionListener;
import app.download.ExtensionFileFilter;
import app.download.PartialDownload;
import app.download.DownloadSession;
import app.download.UnzipTask;
import app.api.MovieResponse;
import app.drawable2.LayoutIds;
import app.drawable2.StringIds;
import app.drawable2.ViewIds;

import com.quanora.browser.activities.LibraryActivity;
import com.quanora.player.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Custom adapter to display the rows visible in the library list view.
 */
@SuppressLint("InflateParams")
public class LibraryAdapter extends ArrayAdapter<DownloadSession> {

    /**
     * Host activity, used to inflate rows, start the player, build dialogs and show unzip
     * progress.
     */
    LibraryActivity activity;
    private int layoutId;
    /**
     * ArrayAdapter keeps this same list, so removing from it here changes what the list shows once
     * notifyDataSetChanged runs.
     */
    private List<DownloadSession> items;
    /**
     * Holds the key most recently read from a license file and is overwritten by each
     * playOfflineVideo call.
     */
    private byte[] licenseKey;

    public LibraryAdapter(LibraryActivity activity, int resource, List<DownloadSession> objects, String image) {
        super(activity, resource, objects);
        this.activity = activity;
        this.layoutId = resource;
        this.items = objects;
    }

    /**
     * Sums file lengths and recurses into subfolders. For example, a folder with a 3-byte file and
     * a subfolder holding a 5-byte file gives 8.
     */
    private static long getDirectorySize(File path) {
        long size = 0;

        File[] listFile = path.listFiles();
        for (File file : listFile) {
            if (file.isFile()) {
                size += file.length();
            } else {
                size += getDirectorySize(file);
            }
        }
        return size;

    }

    /**
     * Loads the Base64 license from license.txt in the folder, then takes the first .mpd (DASH
     * manifest) file found and opens it in MainActivity. When no manifest exists, it shows a toast
     * instead.
     */
    private void playOfflineVideo(final File outputDir){
        licenseKey = readBase64File(outputDir.getAbsolutePath()+"/license.txt");
        String offlineVideo = "";
        // The order of listFiles results is not defined, so when several manifests exist, any one
        // of them may be picked.
        if (outputDir.listFiles(new ExtensionFileFilter(".mpd")).length>0){
            offlineVideo = outputDir.listFiles(new ExtensionFileFilter(".mpd"))[0].getAbsolutePath();
        };

        // This compares references: only the initial "" literal counts as no video, and any path
        // found replaces it.
        if(offlineVideo != ""){
            // MainActivity is named explicitly, so the action string does not affect which
            // activity opens. The extras carry the partner code, saved language, decoded license
            // key and an empty MovieResponse.
            Intent mpdIntent=new Intent(activity, MainActivity.class)
                    .setData(Uri.parse(offlineVideo))
                    .putExtra("PartnerCode", AppHelper.getPartnerCode(activity))
                    .putExtra("Language", AppUtils.getSavedLanguage(activity))
                    .putExtra("StreamType", 2)
                    .putExtra("offline_asset_key_id", licenseKey)
                    .putExtra("StreamObject", new MovieResponse())
                    .setAction("com.google.android.exoplayer.demo.action.VIEW");
            activity.startActivity(mpdIntent);
        } else {
            Toast.makeText(activity, activity.getString(StringIds.cant_launch_video), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the row's action strip on every call. The holder caches the poster and container,
     * the container is cleared, and one row_library_asset view is inflated and configured from the
     * session's task states.
     */
    @Override
    public View getView(final int id, View rowView, ViewGroup parent) {

        final DownloadSession item = items.get(id);
        ViewHolder holder;

        // Recycled rows get their ViewHolder back from the view tag, so findViewById runs only
        // when a row is first inflated.
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();

            holder.poster = (ImageView) rowView.findViewById(app.drawable2.ViewIds.imgMovie);
            holder.videoList = (LinearLayout) rowView.findViewById(app.drawable2.ViewIds.layoutVideos);
            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        try {
            PartialDownload primary = item.getPrimaryTask();
            // If the primary task is still null, getZipPath throws and the catch block below
            // handles the row.
            if (primary == null){
                primary = item.getPrimaryTask();
            }

            File backupFile = new File(primary.getZipPath());

            // The primary task's zip path is decoded as an image and shown as the poster when that
            // file exists.
            if(backupFile .exists()){
                Bitmap bitmap = BitmapFactory.decodeFile(backupFile.getAbsolutePath());
                holder.poster.setImageBitmap(bitmap);
            }
            // Clearing first stops a recycled row from keeping strips from an earlier position.
            holder.videoList.removeAllViews();
            Boolean downloadStarted = false;
            View viewItem = activity.getLayoutInflater().inflate(LayoutIds.row_library_asset, null);

            final ImageButton deleteVideo = (ImageButton) viewItem.findViewById(ViewIds.imgButtonDeleteVideo);
            final ImageButton playVideo = (ImageButton) viewItem.findViewById(ViewIds.imgButtonPlayVideo);
            final ImageButton cancelDownload = (ImageButton) viewItem.findViewById(ViewIds.imgButtonCancelDownload);
            // Stays true when a backup task exists. It is set to false only when the finished
            // extra task is used, which makes play unzip before starting.
            boolean isBackup = true;
            // Status 1: download still running, status 2: download finished
            if (item.getExtraTask() != null && item.getExtraTask().getStatus() == 1) {
                downloadStarted = true;
                final PartialDownload extraTask = item.getExtraTask();

                TextView txtProgress = (TextView) viewItem.findViewById(ViewIds.txtDowloadProgress);
                txtProgress.setText(extraTask.getProgress() + "%");
                txtProgress.setTextColor(AppHelper.getPartnerColor(getContext()));
                txtProgress.setVisibility(View.VISIBLE);
                cancelDownload.setColorFilter(AppHelper.getPartnerColor(getContext()));
                cancelDownload.setOnClickListener(new CancelClickListener(this,item));
            } else if (item.getBackupTask() != null || (item.getExtraTask() != null && item.getExtraTask().getStatus() == 2)) {
                final PartialDownload task;

                // When both exist, the backup task takes priority over a finished extra task.
                if (item.getBackupTask() != null) {
                    task = item.getBackupTask();
                } else {
                    isBackup = false;
                    task =item.getExtraTask();
                }

                deleteVideo.setColorFilter(AppHelper.getPartnerColor(getContext()));
                deleteVideo.setOnClickListener(new DeleteClickListener(this,item));

                playVideo.setColorFilter(AppHelper.getPartnerColor(getContext()));
                final boolean finalIsBackup = isBackup;
                playVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String path = task.getZipPath();
                        String[] tryOrgApks = path.split("/");

                        if (!finalIsBackup) {
                            try {
                                unzipAsset(task.getZipPath());
                            } catch (Exception e) {
                                Log.e("myLog", "Unzip exception", e);
                            }
                        } else {
                            playOfflineVideo(new File(task.getZipPath()).getParentFile());
                        }
                    }
                });
            }

            // If no task state matched, downloadStarted stays false, so play and delete are shown
            // without click listeners.
            deleteVideo.setVisibility(downloadStarted ? View.GONE : View.VISIBLE);
            playVideo.setVisibility(downloadStarted ? View.GONE : View.VISIBLE);
            cancelDownload.setVisibility(downloadStarted ? View.VISIBLE : View.GONE);

            holder.videoList.addView(viewItem);
        } catch (Exception e) {
            // Reached when filling the row fails, for example when there is no primary task. The
            // row stays partly filled, and a ready session is queued for removal.
            Log.e("myLog", "LibraryAdapter - getView - Exception : " + e);
            try {
                if (item.isReady()) {
                    // Posting defers the removal until after the current layout pass, so the list
                    // is not changed while it is still asking for this row.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            removeItem(item);
                        }
                    });
                }
            } catch (Exception e2) {
                // Do nothing.
            }
        }

        return rowView;
    }

    /**
     * Joins all lines without separators and decodes them with flag 0 (Base64.DEFAULT). A missing
     * or unreadable file prints its stack trace, and the empty buffer decodes to an empty array.
     */
    private byte[] readBase64File(String path){
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {

            reader = new BufferedReader(
                    new FileReader(new File(path)));

            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                sb.append(mLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        byte[] decoded = Base64.decode(sb.toString(), 0);
return decoded;
    }

    /**
     * Shows the activity's progress view, then polls on a timer every 100 ms, starting after 1 ms.
     * Each poll is posted to a Handler on the calling thread, so the size check and progress
     * update run there.
     */
    private void unzipAsset(String zipPath) throws IOException {

        final LibraryActivity thisAdapter = this.activity;

        thisAdapter.showProgress();

        final Timer timer = new Timer();

        final Handler handler = new Handler();
        File folder = new File(zipPath).getParentFile();
        // This baseline is taken before extraction starts, and progress is growth over it. For
        // example, a 200 MB folder growing to 300 MB reports (300 - 200) / 200 * 100 = 50.
        long initFolderSize = getDirectorySize(folder);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        File folder = new File(zipPath).getParentFile();
                        long percent = getDirectorySize(folder);
                        // The cast truncates, and the figure can pass 100 when the extracted data
                        // is larger than the archive.
                        thisAdapter.setProgressPercent((int) (long) (((float) (percent - initFolderSize) / (float) initFolderSize) * 100));
                    }
                });
            }
        }, 1, 100);

        final File outputDir = new File(zipPath).getParentFile();

        // Without cancelling the timer and clearing the handler's queue, size polling and progress
        // updates would keep running after extraction ends.
        CompletionListener listener = new CompletionListener() {
            @Override
            public void onComplete() {
                thisAdapter.hideProgress();
                playOfflineVideo(outputDir);

                timer.cancel();
                timer.purge();
                handler.removeCallbacksAndMessages(null);
            }
        };

        // Extracts into the archive's own folder, which is the folder playOfflineVideo then
        // searches for the manifest and license.
        UnzipTask unzipper = new UnzipTask(listener, zipPath, new File(zipPath).getParent() + "/");

        unzipper.execute();
    }

    /**
     * Only the list entry is affected, through removeItem; no files are deleted here.
     */
    public void deleteAsset(DownloadSession item) {
        removeItem(item);
    }

    /**
     * Only a session whose isReady is true leaves the list, but the list is refreshed either way.
     */
    public void removeItem(DownloadSession item){
        Boolean isReady = Boolean.valueOf(item.isReady());
        if(isReady){
            items.remove(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the row only when cancelDownload reports success. The extra task is non-null for
     * every row that shows the cancel button, which is where this is called from.
     */
    public void removeFinishedAsset(DownloadSession item) {
        PartialDownload task = item.getExtraTask();
        if(task.cancelDownload()){
            removeItem(item);
        }
    }

    /**
     * Per-row cache of the poster and of the container that receives the action strip, stored as
     * the row view's tag.
     */
    public static class ViewHolder {
        ImageView poster;
        LinearLayout videoList;
    }

    /**
     * Shows a non-cancelable confirmation dialog. Only the positive button, through
     * ConfirmDeleteListener, calls deleteAsset for the captured session.
     */
    static class DeleteClickListener implements View.OnClickListener {
        final LibraryAdapter adapter;
        final DownloadSession item;

        DeleteClickListener(LibraryAdapter adapter, DownloadSession item) {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            AlertDialog alert = new AlertDialog.Builder(adapter.activity)
                    .setTitle(adapter.activity.getString(StringIds.download_alert_title))
                    .setPositiveButton(adapter.activity.getString(android.R.string.yes),
                            new ConfirmDeleteListener(this))
                    .setNegativeButton(adapter.activity.getString(android.R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setMessage(adapter.activity.getString(StringIds.download_delete))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(false)
                    .create();
            alert.show();
        }

        /**
         * Keeps its owning listener so that pressing Yes can reach the adapter and the session.
         */
        static class ConfirmDeleteListener implements DialogInterface.OnClickListener {
            final DeleteClickListener owner;

            ConfirmDeleteListener(DeleteClickListener owner) {
                this.owner = owner;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                owner.adapter.deleteAsset(owner.item);
            }
        }
    }

    /**
     * Same dialog flow as DeleteClickListener but with the cancel message. Confirming calls
     * removeFinishedAsset, which cancels the extra task before the row is removed.
     */
    static class CancelClickListener implements View.OnClickListener {
        final LibraryAdapter adapter;
        final DownloadSession item;

        CancelClickListener(LibraryAdapter adapter, DownloadSession item) {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            Log.e("--->", "CancelDownload");
            AlertDialog alert = new AlertDialog.Builder(adapter.activity)
                    .setTitle(adapter.activity.getString(StringIds.download_alert_title))
                    .setPositiveButton(adapter.activity.getString(android.R.string.yes),
                            new ConfirmCancelListener(this))
                    .setNegativeButton(adapter.activity.getString(android.R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setMessage(adapter.activity.getString(StringIds.download_cancel))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(false)
                    .create();
            alert.show();
        }

        static class ConfirmCancelListener implements DialogInterface.OnClickListener {
            final CancelClickListener owner;

            ConfirmCancelListener(CancelClickListener owner) {
                this.owner = owner;
            }

            /**
             * The dialog is dismissed before the adapter cancels, so it closes even when
             * cancelDownload reports failure and the row stays.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                owner.adapter.removeFinishedAsset(owner.item);
            }
        }
    }
}
