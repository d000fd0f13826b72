/*
 * Represents the assets folder under a given directory, and resolves or deletes download files by
 * their paths relative to it.
 */
package ch.sunrise.sunrisetv.download.storage;

import android.text.TextUtils;

import ch.sunrise.sunrisetv.model.recording.Download;

import java.io.File;

public class DownloadFileStore extends File {

  public DownloadFileStore(File fileStore) {
    super(fileStore, "assets");
  }

  boolean deleteDownloadFiles(Download download) {
    if (download == null) {
      // if we have no recording entity, there is nothing to worry about...
      return true;
    }
    // Clears the whole folder that holds the download's file, not only the file itself.
    return deleteDirectoryContents(download.getRelativeFilePath());
  }

  /**
   * Gives null while the file is absent, so callers can tell a finished file from a missing one.
   */
  public String getFilePath(Download download) {
    File recordingFile = new File(this, download.getRelativeFilePath());
    if (recordingFile.exists()) {
      return recordingFile.getAbsolutePath();
    } else {
      return null;
    }
  }

  /**
   * Deletes only direct children, and deleting a non-empty subfolder fails and makes the result
   * false; for "42/video.mp4" everything in assets/42 goes but the folder stays. An empty or null
   * path returns true.
   */
  boolean deleteDirectoryContents(String recordingFilePath) {
    boolean result = true;
    if (!TextUtils.isEmpty(recordingFilePath)) {
      File parentFolder = new File(this, recordingFilePath).getParentFile();
      if (parentFolder.isDirectory()) {
        for (String child : parentFolder.list()) {
          File toBeDeleted = new File(parentFolder, child);
          result &= toBeDeleted.delete();
        }
      }
    }
    return result;
  }

  public static String stripPrefix(String expectedPrefix, String fileUri) {
    if (fileUri == null || fileUri.length() == 0) {
      return null;
    }
    // String.replace removes every occurrence of the prefix, not just a leading one.
    if (fileUri.contains(expectedPrefix)) {
      return fileUri.replace(expectedPrefix, "");
    } else {
      return null;
    }
  }


}
