/*
 * Drives a movie download in stages. downloadMovie checks that fewer than two movies are in
 * progress, downloads the cover image and waits for it, and then downloadMetaData loads the movie
 * JSON and title. downloadMovieFile then gets the stream URL and license duration, writes a .dat
 * file holding the expiry date and starts the .zip download. All of a movie's files live in one
 * public folder named after the movie id. The static helpers scan those folders to list valid
 * movies, delete expired ones and count downloads in progress, while movieJson and title are state
 * the metadata step must fill before the movie-file step.
 */
package app.download;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import app.R;
import app.api.ApiRequests;
import app.device.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Movie downloader helper class.
 */

public class MovieDownloader {

    private String directory;
    private DownloadTask coverDownloadTask;
    private DownloadTask movieDownloadTask;
    private Context context;
    private String fileName;
    private String coverUrl;
    private String title;
    private String movieLanguage;
    private String accessCode;
    private StatusListener statusListener;
    private String token;
    private int movieId;
    private int userId;
    private String language;

    /**
     * Filled by downloadMetaData and extended with ValidityDate by downloadMovieFile, so
     * downloadMovieFile relies on downloadMetaData having run first.
     */
    private JSONObject movieJson;

    /**
     * Instantiates a new Movie downloader.
     *
     * @param context       the context
     * @param movieId       the movie code
     * @param language      the language used for the cover and the requests
     * @param movieLanguage the movie language
     */
    @SuppressLint("DefaultLocale")
    public MovieDownloader(Context context, int movieId, String language, String movieLanguage,
                           String accessCode, int userId, String token) {
        this.context = context;
        this.movieId = movieId;
        this.movieLanguage = movieLanguage;
        // Lowercased so that downloadCover's switch also matches "DE" or "En"; the lint
        // suppression covers this locale-less call.
        this.language = language.toLowerCase();
        this.userId = userId;

        // The folder and the file-name stem are both the movie id: id 42 gives the folder
        // getMoviesPath + "42" and the files 42.jpg, 42.dat, 42.zip and 42.tmp.
        this.directory = AppHelper.getMoviesPath(context) + movieId;
        this.fileName = movieId + "";

        this.token = token;
        this.accessCode = accessCode;
    }

    /**
     * Download cover.
     */
    public void downloadCover() {

        String baseCoverFilter = context.getString(R.string.vod_cover_url);
        String languageChar = "";
        // Maps the language to one letter for the cover URL, so "en" gives "e"; any other language
        // leaves the letter empty.
        switch (this.language) {
            case "de":
                languageChar = "d";
                break;
            case "en":
                languageChar = "e";
                break;
            case "it":
                languageChar = "i";
                break;
        }

        // The letter and the movie id fill the vod_cover_url format string, in that order.
        this.coverUrl = String.format(baseCoverFilter, languageChar, this.movieId);
        // Positionally, movieLanguage fills the coverUrl parameter, accessCode fills defaultUrl
        // (the URL the tracker would open) and the movie code is empty. Type 2 makes this an image
        // request, which the tracker does not poll.
        this.coverDownloadTask = new DownloadTask(
                this.context,
                this.coverUrl,
                2,
                this.directory,
                this.fileName + ".jpg",
                this.movieLanguage,
                this.accessCode,
                "");
        this.coverDownloadTask.downloadWithoutTitle();
    }

    /**
     * Download meta data for the specified selected movie.
     */
    public void downloadMetaData() {
        ApiRequests.getMovie(this.context, movieId, this.language, token, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                try {
                    // On success the chain continues, and downloadMovieFile is called only from
                    // here, after movieJson and title are set. A JSONException ends the chain
                    // without any log, so no movie file is requested.
                    String responseBodyStr = new String(responseBody);

                    JSONObject json = new JSONObject(responseBodyStr);

                    movieJson = json.getJSONObject("Movie");

                    title = movieJson.getString("Title");

                    downloadMovieFile();

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request is only logged, and no later step runs.
                Log.e("myLog", "DownloadMovie - DownloadMetaData - Exception:" + error.getMessage());
            }
        });
    }

    /**
     * Download movie file for the specified selected movie.
     */
    public void downloadMovieFile() {
        ApiRequests.getDownloadableUrl(context, this.movieId, this.userId, this.language, token, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {

                try {
                    String responseBodyStr = new String(responseBody);

                    JSONObject json = new JSONObject(responseBodyStr);

                    String movieUrl = json.getString("Url");
                    String licenseDuration = json.getString("LicenseDuration");

                    // The expiry is the current time plus LicenseDuration seconds. It is stored as
                    // "yyyy-MM-dd HH:mm:ss" in the .dat file, which listDownloadedMovies parses
                    // with the same pattern, both in the default time zone.
                    Date newDate = AppHelper.addSeconds(Integer.parseInt(licenseDuration), new Date());
                    movieJson.put("ValidityDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(newDate));
                    // The .dat file is written before the movie download starts, so a folder can
                    // hold metadata without a .zip.
                    writeFile(movieJson.toString(), Environment.getExternalStoragePublicDirectory(directory).toString() + "/" + fileName + ".dat");

                    String licenseUrl = json.getString("LicenseUrl");
                    startMovieDownload(movieUrl, licenseDuration, licenseUrl);
                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("myLog", "DownloadMovie - DownloadMovieFile - Exception: " + error);
            }
        });
    }

    /**
     * Download movie.
     */
    public void downloadMovie() {
        // canDownloadMore also deletes expired movies and takes at least one second, because
        // listDownloadedMovies waits that long before returning.
        if (canDownloadMore(this.context)) {
            this.downloadCover();
            // Spins on the calling thread until the cover file exists or its download stops being
            // pending or running; the metadata request after it runs asynchronously.
            while (!this.coverDownloadTask.getDestinationFile().exists() && this.coverDownloadTask.isRunning()) {
                Log.i("--->", "###IsDwonloading image:");
            }
            this.downloadMetaData();
        } else {
            // Shown when two or more listed movies report status 1; its only button dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(this.context.getString(R.string.download_title_max_download))
                    .setPositiveButton(this.context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .setMessage(this.context.getString(R.string.download_message_max_download))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(false)
                    .create();

            builder.show();
        }
    }

    private void startMovieDownload(String movieUrl, String licenseDuration, String licenseUrl) {
        String movieFile = this.movieId + ".zip";
        // Positionally, movieId fills notificationId, so the license folder matches
        // this.directory; licenseDuration fills movieCode, licenseUrl fills token, and accessCode
        // becomes the URL the tracker opens once the file appears.
        this.movieDownloadTask = new DownloadTask(
                this.context,
                movieUrl,
                1,
                this.directory,
                movieFile,
                this.movieLanguage,
                this.accessCode,
                this.movieId,
                licenseDuration,
                licenseUrl,
                this.userId);

        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(int progress, int status, long downloadReference) {
                // Save the download status to a file so that it can be restored later.
                String path = Environment.getExternalStoragePublicDirectory(
                        directory).toString() + "/" + movieId + ".tmp";
                // Each update overwrites movieId.tmp; for example, progress 40, status 1 and
                // reference 7 give "{progress:40,status:1, downloadReference: 7}".
                // DownloadTask.download treats this file as a download in progress.
                writeFile("{progress:" + progress + ",status:" + status +
                        ", downloadReference: " + downloadReference + "}", path);
                // delete when the download has finished.
                if (status == 2 || progress == 100) {
                    // The file is removed once status is 2 or progress reaches 100; a failure
                    // report (progress -1, status 6) leaves it in place.
                    deleteFile(path);
                }

                // On status change fired event.
                if (statusListener != null) {
                    statusListener.onStatusChanged(progress, status);
                }
            }
        };

        this.movieDownloadTask.setProgressListener(progressListener);
        this.movieDownloadTask.download(this.title, this.coverUrl);

    }

    /**
     * Replaces the file's contents and does not create missing folders; returns false on
     * IOException and true otherwise.
     */
    public static Boolean writeFile(String content, String path) {
        Boolean result = true;
        try {
            File file = new File(path);
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(content);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            result = false;
        }

        return result;
    }

    /**
     * Lists the downloaded movies. Movies whose validity date has passed are deleted.
     *
     * @param context the context
     * @param cin     not used
     * @return the download sessions of the valid movies
     */
    public static List<DownloadSession> listDownloadedMovies(Context context, String cin) {
        List<DownloadSession> result = new ArrayList<>();
        File directory = Environment.getExternalStoragePublicDirectory(AppHelper.getMoviesPath(context));
        File[] paths = directory.listFiles();
        if (paths != null && paths.length > 0) {
            //for each movies folder
            for (File path : paths) {

                if (path.isDirectory()) {
                    Boolean validFile = true;
                    Date validityDate = new Date();
                    // Every directory under the movies folder must have an integer name, because
                    // Integer.parseInt turns that name into the session id.
                    DownloadSession downloadSession = new DownloadSession(context, Integer.parseInt(path.getName()));
                    //set the cover path:
                    File[] cover = path.listFiles(new ExtensionFileFilter(".jpg"));
                    // Only the first match for each extension is used.
                    if (cover.length > 0) {
                        downloadSession.createPrimary(cover[0].getAbsolutePath());
                    }

                    //set the mpd path:
                    File[] mpd = path.listFiles(new ExtensionFileFilter(".mpd"));
                    if (mpd.length > 0) {
                        downloadSession.createBackup(mpd[0].getAbsolutePath());
                    }

                    //set the zip path:
                    File[] zip = path.listFiles(new ExtensionFileFilter(".zip"));
                    if (zip.length > 0) {
                        // 2 and 100 are the status and progress that the movie progress listener
                        // reports when a download has finished.
                        downloadSession.createExtra(zip[0].getAbsolutePath(), 2, 100);
                    }

                    // get validity date.
                    File[] zip1 = path.listFiles(new ExtensionFileFilter(".dat"));

                    // Without a .dat file validFile stays true, so such a movie is never treated
                    // as expired.
                    if (zip1.length > 0) {

                        File descriptionFile = zip1[0];

                        JSONObject descriptionJson = new JSONObject();
                        StringBuilder jsonBuilder = new StringBuilder();
                        try {
                            // Read and parse failures are ignored; they leave an empty JSONObject,
                            // and the ValidityDate lookup on it then fails.
                            BufferedReader br = new BufferedReader(new FileReader(descriptionFile));
                            String line;

                            while ((line = br.readLine()) != null) {
                                jsonBuilder.append(line).append('\n');
                            }
                            br.close();
                        } catch (IOException e) {
                        }

                        try {
                            descriptionJson = new JSONObject(jsonBuilder.toString());
                        } catch (JSONException e) {
                        }

                        // compare date if is valid or not.
                        try {
                            // If ValidityDate is missing or cannot be parsed, validityDate keeps
                            // the time taken when this folder's scan began.
                            String jsonString = descriptionJson.getString("ValidityDate");
                            validityDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonString);
                        } catch (JSONException e) {
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Log.i("myLog", "VallidityDate:" + validityDate + "--" + new Date() + "--" + validityDate.compareTo(new Date()));
                        // delete movie if is invalid.
                        if (validityDate.compareTo(new Date()) < 0) {
                            // A validity date earlier than now marks the movie for deletion.
                            validFile = false;
                        }
                        // Called for every folder that has a .dat file, whether expired or not.
                        downloadSession.startRequest(descriptionFile.getAbsolutePath(), descriptionJson);
                    }

                    // Add datasession if it is vaild.
                    if (validFile) {
                        // A valid folder is returned only when getBackupTask or getExtraTask is
                        // non-null; folders with just a cover or a .dat are neither returned nor
                        // deleted.
                        if ((!(downloadSession.getBackupTask() == null)) || (!(downloadSession.getExtraTask() == null)))
                            result.add(downloadSession);
                    } else {
                        // Expired folders are removed through deleteMovie, using the session's
                        // getMode value.
                        deleteMovie(downloadSession.getMode(), context);
                    }

                }

            }
        }
        // Returns no sooner than one second after the scan ends, spinning on the calling thread.
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 1000) {
        }

        return result;
    }

    /**
     * Deletes the specified movie with id.
     *
     * @param id      the identifier of the selected movie to be deleted
     * @param context the context
     * @return Boolean ( success = true, else false)
     */
    public static Boolean deleteMovie(int id, Context context) {
        Boolean result = true;

        // Builds the same folder path that the constructor uses: the movies path plus the id.
        File directory = Environment.getExternalStoragePublicDirectory(AppHelper.getMoviesPath(context) + id);
        result = deleteRecursively(directory);

        return result;
    }

    public static Boolean deleteRecursively(File fileOrDirectory) {
        // Children are deleted first because File.delete fails on a non-empty directory. Only the
        // result for fileOrDirectory itself is returned, so failures on children do not affect it.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }

        return fileOrDirectory.delete();
    }

    public static Boolean deleteFile(String filePath) {
        Boolean result = true;
        File file = new File(filePath);
        // True only when the file existed and was removed.
        result = file.delete();
        return result;
    }

    /**
     * Counts the listed sessions whose extra task reports status 1: two such sessions give 2 and a
     * false result, while one or none allows another download.
     */
    public static Boolean canDownloadMore(Context context) {
        int i = 0;
        Boolean result = true;
        List<DownloadSession> dls = MovieDownloader.listDownloadedMovies(context, "");
        for (DownloadSession dl : dls) {
            // status 1: download in progress
            if ((dl.getExtraTask() != null) &&  (dl.getExtraTask().getStatus() == 1)){
                i += 1;
            }
        }
        if (i >= 2) {
            result = false;
        }

        return result;
    }
}
