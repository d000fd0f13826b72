/*
 * A java.io.FileFilter that chooses files by the end of their name; directories pass too when
 * their name matches.
 */
package app.download;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileFilter;

// Accepts files whose lower-cased name ends with the given suffix
@SuppressLint("DefaultLocale")
public class ExtensionFileFilter implements FileFilter 
{
        private String suffix;

        public ExtensionFileFilter(String suffix) 
        {
            this.suffix = suffix;
        }
        
        @Override
        public boolean accept(File pathname) 
        {
        	 // Only the name is lower-cased, not the suffix, so a suffix with capital letters,
        	 // such as ".MP4", can never match.
        	 if (pathname.getName().toLowerCase().endsWith(suffix)) 
        	 {
        		 return true;
        	 }
        	 
        	 return false;
        }        
}
