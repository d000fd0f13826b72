/*
 * Subclass of PartialDownload that passes every argument except descriptionJson to the parent
 * constructor.
 */
package app.download;

import android.content.Context;

import org.json.JSONObject;

public class ResumedDownload extends PartialDownload {

    public ResumedDownload(Context context, String zipPath, int status, int progress, int state, JSONObject descriptionJson) {
        super(context, zipPath, status, progress, state);
    }
}
