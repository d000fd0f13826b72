/*
 * Unpacks a zip archive on a background thread, then deletes the archive and notifies the
 * listener. doInBackground first walks every entry, creating directories and empty output files
 * inside outputDir. It then hands the archive path and the listener to Unzipper for extraction.
 * Any exception, including a directory that cannot be created, makes the result false, but
 * onPostExecute deletes the zip and calls onComplete whatever the result.
 */
package app.download;

import android.os.AsyncTask;

import app.device.Unzipper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings("deprecation")
public class UnzipTask extends AsyncTask<String, Integer, Boolean>
{
	private CompletionListener 	listener;
	String 						zipPath;
	String						outputDir;

	public UnzipTask(CompletionListener listener, String zipPath, String unzip)
	{
		this.listener 	= listener;
		this.zipPath 	= zipPath;
		this.outputDir  = unzip;
	}
	
	@Override
    protected void onProgressUpdate(Integer... progress)
	{
        super.onProgressUpdate(progress);
    }
	
	@Override
    protected void onPreExecute()
	{
        super.onPreExecute();
    }
	
    @Override
    protected Boolean doInBackground(String... etc)
    {
        File 		zfile = new File(zipPath);
        
        try 
        {
			// A missing file or one that is not a zip makes this throw, and the task ends with
			// false.
			ZipFile 	zip = new ZipFile(zfile);
        	
            Enumeration<?> zipFileEntries = zip.entries();
            
            // Process each entry
            while (zipFileEntries.hasMoreElements())
            {
                // grab a zip file entry
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                
                extractEntry(zip, entry, outputDir);
            }
        	
        	Unzipper zipManager = new Unzipper(zipPath, outputDir);
        	
        	zipManager.setListener(listener);
        	zipManager.extract();
        } 
        catch (Exception e) 
        {
			return false;
		}
        
        return true;
    }

	@Override
    protected void onPostExecute(Boolean result)
	{
		// Runs on the main thread after doInBackground, whether it returned true or false, so the
		// archive is deleted even after a failed extraction.
		new File(zipPath).delete();
        listener.onComplete();
	}
	
	// Extract
	private void extractEntry(ZipFile zipFile, ZipEntry zipEntry, String outputDir) throws IOException 
	{
        /*
		 * Get the full path name of this entry, and
         * create a File object to represent
         */
        String strPath = zipEntry.getName();
        // skip entries that would resolve outside the output directory
        if (!new File(outputDir, strPath).getCanonicalPath().startsWith(new File(outputDir).getCanonicalPath() + File.separator))
        {
            // Example: with outputDir /data/out, an entry ../x resolves to /data/x and is skipped.
            // An entry that resolves to outputDir itself also fails, because the prefix includes
            // the trailing separator.
            return;
        }

        if (zipEntry.isDirectory())
        {
        	File dir = new File(outputDir, strPath);
            /*
             * Create the directory (and any intermediate directories)
             */
            ensureDirectory(dir);
        } 
        else
        {
            /*
			 * Create the file
			 */
        	File outputFile = new File(outputDir, zipEntry.getName());
        	
            // getParentFile is not null here, since the check above keeps every output inside
            // outputDir.
            if (!outputFile.getParentFile().exists())
            {
            	ensureDirectory(outputFile.getParentFile());
            }
            
            // Only opens and closes the streams; no entry data is copied here
            BufferedInputStream 	inputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
            // Opening the FileOutputStream creates the file, or truncates an existing one of that
            // name to zero length.
            BufferedOutputStream 	outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }
    }

    private void ensureDirectory(File dir)
    {
    	if (dir.exists()) 
    	{
    		return;
    	}
    	
    	// mkdirs also creates missing parents. A failure is thrown as RuntimeException, which
    	// doInBackground catches and turns into false.
    	if (!dir.mkdirs())
    	{
    		throw new RuntimeException("Can not create dir " + dir);
    	}
    }
}
