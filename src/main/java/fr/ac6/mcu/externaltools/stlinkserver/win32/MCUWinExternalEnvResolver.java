/*
 * Finds the stlink_server install directory on Windows by running the reg command-line tool
 * against HKLM and parsing its text output. getPath tries the Wow6432Node key first, then the
 * native key. It returns null when neither gives a string, when the directory does not exist, or
 * when an exception occurs, which is logged.
 */
package fr.ac6.mcu.externaltools.stlinkserver.win32;

import fr.ac6.mcu.externaltools.MCUExternalEnvResolver;
import fr.ac6.mcu.externaltools.MCUExternalToolsPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

public class MCUWinExternalEnvResolver extends MCUExternalEnvResolver {

	@Override
	public String getPath() {
		String ret = null;
		try {
			// An empty value name makes the query read the key's unnamed default value.
			ret = readStringFromLocalMachine("SOFTWARE\\Wow6432Node\\STMicroelectronics\\stlink_server\\InstallDir", "");
			if (ret == null) {
				ret = readStringFromLocalMachine("SOFTWARE\\STMicroelectronics\\stlink_server\\InstallDir", "");
			}
			if (ret != null) {
				File test = new File(ret);
				if (!test.exists()) {
					ret = null;
				}
			}
		} catch (Exception e) {
			// Fail to resolve
			MCUExternalToolsPlugin.log(e);
			ret = null;
		}
		return ret;
	}

	public static String readStringFromLocalMachine(String key, String value) throws IOException, InterruptedException {
		String ret = null;
		// A null or empty name selects /ve, the default value, instead of /v with a named value.
		boolean useDefault = value==null || value.isEmpty();
		String param = useDefault?" /ve":(" /v " + value);
		Process proc = Runtime.getRuntime().exec("reg query HKLM\\" + key + param);
		try {
			// Waiting first matters because exitValue throws while the process is still running.
			proc.waitFor();
			if (proc.exitValue() == 0) {
			    final Scanner sc = new Scanner(proc.getInputStream());
			    String curLine="";
		    
			    // scan spaces
			    do {
			    	curLine = sc.nextLine();
			    } while (sc.hasNext() && curLine != null && curLine.trim().isEmpty()); 
		    
			    // search for the key
			    String header = "HKEY_LOCAL_MACHINE\\" + key;
			    do {
			    	// end if header found
			    	if (curLine.trim().equalsIgnoreCase(header)) {
			    		header = null;
			    	}
			    	curLine = sc.nextLine();
			    } while (sc.hasNext() && curLine != null && header != null);
		    
			    // if it was found
			    if (header == null) {
			    	// read values
				    do {
				    	// Output lines look like "    (Default)    REG_SZ    C:\Tools\stlink"; the
				    	// leading whitespace makes index 0 empty, and the limit of 4 keeps spaces
				    	// inside the data.
				    	String splitted[] = curLine.split("\\s+", 4);
				    	if (splitted.length>3) {
				    		if (splitted[2].equalsIgnoreCase("REG_SZ")) {
				    			if (useDefault) {
				    				ret = splitted[3];
				    			} else if (splitted[1].equalsIgnoreCase(value)){
				    				ret = splitted[3];
				    			}
				    		}
				    	}
				    	curLine = sc.nextLine();
				    } while (sc.hasNext() && curLine != null && ret==null);
			    }
			    sc.close();
			}
		} finally {
			// Closes all three streams and destroys the process even when parsing throws.
			proc.getInputStream().close();
			proc.getErrorStream().close();
			proc.getOutputStream().close();
			proc.destroy();
		}
		return ret;
	}

}
