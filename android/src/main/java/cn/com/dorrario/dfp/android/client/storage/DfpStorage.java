/*
 * Persists a fingerprint record built from a FingerprintResponse, plus a UDID and a time string,
 * through AbstractStorage, and passes arbitrary keys straight through. The record is written to
 * preferences and to the external file and is read back from preferences first, falling back to
 * the file. Callers share one instance from getInstance, held by SingletonHolder.
 */
package cn.com.dorrario.dfp.android.client.storage;

import android.content.Context;

import cn.com.dorrario.dfp.android.common.Logger;
import cn.com.dorrario.dfp.android.obj.FingerprintResponse;

public class DfpStorage extends AbstractStorage {
	
	/**
	 * These keys double as file names in file mode; FingerprintStore writes the same external
	 * FINGERPRINT file.
	 */
	private static final String KEY_FINGERPRINT = "FINGERPRINT";
	private static final String KEY_UDID = "UDID";
	private static final String KEY_TIME = "TIME";
	
	DfpStorage() {
	}

	public static final DfpStorage getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * A null context or response, an empty device id or a negative expiry skips storage; an expiry
	 * of zero is accepted.
	 */
	public void store(Context context, FingerprintResponse response) {
        if (context == null) {
        	Logger.error("context is null dfp store failed");
            return;
        }
        if (response == null) {
        	Logger.error("response is null dfp store failed");
        	return;
        }
        String externalFp = response.getDeviceId();
        long expirationTime = response.getExpireTime();
        long localTimestamp = System.currentTimeMillis();
        String udid = response.getUdid();
        
        if (null == externalFp || externalFp.isEmpty()) {
        	Logger.error("external dfp is null dfp store failed");
            return;
        }
        if (expirationTime < 0) {
        	Logger.error("illegal expiration time dfp store failed");
        	return;
        }

        // With device id "abc", expiry 3600, a null udid and a clock of 1000, the record is
        // "abc#3600#null#1000".
        String internalFp = externalFp + "#" + expirationTime + "#" + udid + "#" + localTimestamp;
        put(context, KEY_FINGERPRINT, internalFp, MODE_PREFS);
        // A null udid leaves any earlier stored UDID in place.
        if (udid != null) {
        	put(context, KEY_UDID, udid, MODE_PREFS);
        }
        // The file copy goes last and is silently skipped on API 23 or later.
        put(context, KEY_FINGERPRINT, internalFp, MODE_FILE);
    }
    
    /**
     * TIME is left untouched.
     */
    public void clear(Context context) {
        if (context == null) {
        	Logger.error("context is null dfp delete failed");
        	return;
        }
        remove(context, KEY_FINGERPRINT, MODE_PREFS);
        remove(context, KEY_FINGERPRINT, MODE_FILE);
        remove(context, KEY_UDID, MODE_PREFS);
    }

    /**
     * An empty preference counts as missing and triggers the file read.
     */
    public String getFingerprint(Context context) {
    	String fingerprint = get(context, KEY_FINGERPRINT, MODE_PREFS);
    	if (fingerprint == null || fingerprint.isEmpty()) {
    		fingerprint = get(context, KEY_FINGERPRINT, MODE_FILE);
    	}
    	return fingerprint;
    }
    
    public String getUdid(Context context) {
        return get(context, KEY_UDID, MODE_PREFS);
    }

    /**
     * The time is kept as a string in this class's preferences file, apart from the long TIME that
     * FingerprintStore keeps in its own file.
     */
    public void setTime(Context context, String time) {
    	put(context, KEY_TIME, time, MODE_PREFS);
    }

    public String getTime(Context context) {
    	return get(context, KEY_TIME, MODE_PREFS);
    }

    public void removeTime(Context context) {
    	remove(context, KEY_TIME, MODE_PREFS);
    }


	public void putPref(String key, String value, Context context) {
		put(context, key, value, MODE_PREFS);
	}

	public String getPref(String key, Context context) {
		return get(context, key, MODE_PREFS);
	}

	public void removePref(String key, Context context) {
		remove(context, key, MODE_PREFS);
	}
    
    /**
     * Behaves the same as putPref, just as readPref matches getPref and deletePref matches
     * removePref.
     */
    public void storePref(String key, String value, Context context) {
		put(context, key, value, MODE_PREFS);
    }
    
    public String readPref(String key, Context context) {
		return get(context, key, MODE_PREFS);
    }

    public void deletePref(String key, Context context) {
		remove(context, key, MODE_PREFS);
    }
    
    /**
     * The mode is passed through unchecked, so an unknown value only logs a warning.
     */
    public String getPrefMode(String key, Context context, int mode) {
		 return get(context, key, mode);
    }

    public void putPrefMode(String key, String value, Context context, int mode) {
		put(context, key, value, mode);
    }
}
