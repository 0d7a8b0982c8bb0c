/*
 * Stores, reads and deletes string values by key in one of two back ends picked by a mode
 * argument. One is a private SharedPreferences file; the other is a file named after the key in
 * the external storage root. Subclasses call put, get and remove with MODE_PREFS or MODE_FILE, and
 * any other mode only logs a warning. put and get skip the file back end on API level 23 (M) and
 * later and need mounted external storage, while remove deletes the file without either check.
 */
package cn.com.dorrario.dfp.android.client.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.com.dorrario.dfp.android.common.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class AbstractStorage {
	
	/**
	 * All three methods open the same preferences file by this name, so changing it leaves earlier
	 * values unreachable.
	 */
	private static final String PREFS_NAME = "9eb50bc4924533ef";
	/**
	 * The two modes are only compared for equality; any other int falls through to the warning
	 * branch and does nothing.
	 */
	public static final int MODE_PREFS = 0x8417;
	public static final int MODE_FILE = 0x8418;
	
	/**
	 * In prefs mode, apply queues the disk write and returns at once; a later get in the same
	 * process still sees the new value from memory.
	 */
	protected void put(Context context, String key, String value, int mode) {
		if (mode == MODE_PREFS) {
			SharedPreferences.Editor editor = context
					.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
			editor.putString(key, value);
			editor.apply();
		} else if (mode == MODE_FILE) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				Logger.warn("sdk version more than 23, don't support");
				return;
			}
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				FileOutputStream outputStream = null;
				try {
                    File sdcardDir = Environment.getExternalStorageDirectory();
                    // The key is used as the file name under the storage root, so it must be a
                    // valid file name.
                    File storageFile = new File(sdcardDir, key);
                    if(!storageFile.exists()){
                    	storageFile.createNewFile();
                    }
                    // Opening the stream truncates the file, so it only ever holds the latest
                    // value; value must be non-null here.
                    outputStream = new FileOutputStream(storageFile);
                    outputStream.write(value.getBytes());
                    outputStream.flush();
                    outputStream.close();
                } catch(IOException e){
					Logger.warn("storage manager can not be able to write");
                } finally {
                	// After a successful write this closes the stream a second time; after an
                	// IOException it is the only close.
                	if (outputStream != null) {
                		try {
							outputStream.flush();
							outputStream.close();
						} catch (IOException e) {
							Logger.warn("storage manager can not be able to write");
						}
                	}
                }
			} else {
				Logger.warn("storage manager no sdcard");
			}
		} else {
			Logger.warn("unknown storage mode may be hacked");
		}
	}
	
	protected void remove(Context context, String key, int mode) {
		if (mode == MODE_PREFS) {
			SharedPreferences.Editor editor = context.getApplicationContext()
					.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).edit();
			editor.remove(key);
			editor.apply();
		} else if (mode == MODE_FILE) {
			// The delete result is ignored, so a file that cannot be removed stays without notice.
			File sdcardDir = Environment.getExternalStorageDirectory();
	        File dirFile = new File(sdcardDir, key);
	        if (dirFile.exists()) {
	            dirFile.delete();
	        }
		} else {
			Logger.warn("unknown storage mode may be hacked");
		}
	}
	
	/**
	 * Returns null for a missing preference, an unknown mode, API 23 or later, unmounted storage,
	 * a missing file or a read error.
	 */
	protected String get(Context context, String key, int mode) {
		if (mode == MODE_PREFS) {
			 SharedPreferences preferences = context.getApplicationContext()
		                .getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
			 return preferences.getString(key, null);
		} else if (mode == MODE_FILE) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				Logger.warn("the sdk version more than 23");
				return null;
			}
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				 FileInputStream fis = null;
				 BufferedReader br = null;
				 try {
	                    File sdcardDir = Environment.getExternalStorageDirectory();
	                    File storageFile = new File(sdcardDir.getAbsolutePath(), key);
	                    if(!storageFile.exists()){
	                        Logger.warn("storage manager cache file is exist");
	                        return null;
	                    }
	                    fis = new FileInputStream(storageFile);
	                    br = new BufferedReader(new InputStreamReader(fis));
	                    StringBuilder sb = new StringBuilder("");
	                    String line = null;
	                    // readLine drops line breaks, so a file holding "a\nb" comes back as "ab";
	                    // values written by put without newlines come back unchanged.
	                    while ((line = br.readLine()) != null) {
	                        sb.append(line);
	                    }
	                    String fileContent = sb.toString();
	                    br.close();
	                    fis.close();
	                    return fileContent;
	                } catch (IOException e) {
	                	Logger.warn("storage manager can not be able to read");
	                } finally {
	                	try {
	                		if (br != null) {
	                			br.close();
	                		}
	                		if (fis != null) {
	                			fis.close();
	                		}
	                	} catch (Exception e) {
	                		Logger.warn("storage manager can not be able to read");
	                	}
	                }
			} else {
				Logger.warn("storage manager no sdcard");
			}
		} else {
			Logger.warn("unknown storage mode may be hacked");
		}
		return null;
	}
}
