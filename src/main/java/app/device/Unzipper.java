/*
 * Extracts each entry of the zip archive at sourcePath into targetDir, then deletes the archive.
 * The constructor creates the target directory, and extract streams entries through an 8 KB
 * buffer, skipping any that resolve outside the target and logging failures instead of throwing.
 */
package app.device;

import android.util.Log;

import app.download.CompletionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {
    private String targetDir;
    private String sourcePath;

    public Unzipper(String sourcePath, String destinationPath) {
        this.sourcePath = sourcePath;
        this.targetDir = destinationPath;
        createDirectory("");
    }

    private void deleteArchive() {
        File file = new File(sourcePath);
        file.delete();
    }

    public void extract( ) {
        try {
            FileInputStream fis = new FileInputStream(sourcePath);
            ZipInputStream zipInputStream = new ZipInputStream(fis);
            ZipEntry zipEntry;
            FileOutputStream fileOutputStream;
            int size;
            byte[] buffer = new byte[8 * 1024];
            // For targetDir "/data/out/", entry "a/b.txt" resolves to "/data/out/a/b.txt" and is
            // kept, while "../x" resolves to "/data/x" and is skipped.
            String targetRoot = new File(targetDir).getCanonicalPath();

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // skip entries that would resolve outside the target directory
                if (!new File(targetDir + zipEntry.getName()).getCanonicalPath().startsWith(targetRoot + File.separator)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    createDirectory(zipEntry.getName());
                    continue;
                }
                // Paths are joined by plain concatenation, so targetDir must end with a separator.
                fileOutputStream = new FileOutputStream(targetDir + zipEntry.getName());
                while ((size = zipInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, size);
                }

                fileOutputStream.close();
                zipInputStream.closeEntry();
            }
            // Reached only when all entries were read without an exception, so a failed extraction
            // keeps the archive.
            deleteArchive();
            zipInputStream.close();
        } catch (Exception e) {
            Log.e("myLog", "UnzipUtil Exception", e);
        }
    }

    /**
     * An empty dir creates the target directory itself.
     */
    private void createDirectory(String dir) {
        File f = new File(targetDir + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    public void setListener( CompletionListener listener) {
    }
}
