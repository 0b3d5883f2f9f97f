/*
 * Accepts any file name not ending in "_o.jpg", leaving such files out of filtered directory
 * listings.
 */
package galsavo.com.rimetalk.sdk.common;

import java.io.File;
import java.io.FilenameFilter;

public class FileNameFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		if (!filename.endsWith("_o.jpg"))
		   return true; 
		else  
		   return false;	  				
	}

}
