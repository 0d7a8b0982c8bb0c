/*
 * Static helpers save a fingerprint record from a FingerprintResponse to the "DORRARIO"
 * preferences file and to an external file named FINGERPRINT. They read it back with a file
 * fallback and keep a long TIME value. store validates the response and builds the record, then
 * saveToPrefs and writeFile persist it. getValue reads preferences first and calls readFile only
 * when that value is empty. The preferences are separate from DfpStorage's, but the external file
 * has the same name, so either class's record can be read back from it.
 */
package cn.com.dorrario.dfp.android.client.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.com.dorrario.dfp.android.common.Logger;
import cn.com.dorrario.dfp.android.obj.FingerprintResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FingerprintStore {
	public static void store(Context context, FingerprintResponse response) {
        /* 1. check null point */
        if (context == null) {
            Logger.warn("Fingerprint Store Failed -> context is empty");
            return;
        }
        if (response == null) {
            Logger.warn("Fingerprint Store Failed -> response is empty");
            return;
        }

        /* 2. get fields value */
        String deviceID = response.getDeviceId();
        long expTime = response.getExpireTime();
        long localTimestamp = System.currentTimeMillis();
        String uniqueID = response.getUdid();

        /* 3. confirm deviceID not empty and expTime more than zero  */
        if (null == deviceID || deviceID.isEmpty()) {
            Logger.warn("Fingerprint Store Failed -> deviceID is empty");
            return;
        }
        // Unlike DfpStorage, an expiry of zero is rejected here.
        if (expTime <= 0) {
            Logger.warn("Fingerprint Store Failed -> expTime is Illegal");
            return;
        }

        /* 4. build fingerPrint */
        String fingerPrint = deviceID + "#" + expTime + "#" +
                uniqueID + "#" + localTimestamp;

        /* 5. store by SharePreference and File */
        FingerprintStore.saveToPrefs(context, fingerPrint, uniqueID);
        // writeFile uses only the record; the context and unique id it receives are not read.
        writeFile(context,fingerPrint,uniqueID);
    }

    /**
     * context and key must be non-null. Only FINGERPRINT and UDID are recognised, and any other
     * key returns null.
     */
    public static String getValue(Context context,String key) {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences("DORRARIO",
                        Activity.MODE_PRIVATE);
        if (key.equals("FINGERPRINT")) {
            String fp = pref.getString(key, "");
            String fpFromFile="";

            if(fp.equals("")){
                fpFromFile = readFile(key);
                // readFile returns "" for every failure, so a missing or unreadable file ends as
                // null here.
                if(fpFromFile.equals("")){
                    return null;
                }else {
                    return fpFromFile;
                }
            }else {
                return fp;
            }
        } else if (key.equals("UDID")) {
            // Returns "" rather than null when no UDID is stored.
            return pref.getString(key, "");
        } else {
            return null;
        }
    }
    public static void clear(Context context) {
        /* 1. check null point */
        if (context == null) {
            Logger.warn("Fingerprint Remove Failed -> context is empty");
            return;
        }

        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences("DORRARIO", Activity.MODE_PRIVATE).edit();
        editor.remove("UDID");
        editor.remove("FINGERPRINT");
        editor.apply();
        // The file is deleted without the version or mount checks that writeFile uses. TIME
        // survives.
        File sdcardDir = Environment.getExternalStorageDirectory();
        File dirFile = new File(sdcardDir, "FINGERPRINT");
        if (dirFile.exists()) {
            dirFile.delete();
        }
    }

    private static void saveToPrefs(Context mContext, String fp, String uniqueId) {
        SharedPreferences pref = mContext.getSharedPreferences(
                "DORRARIO", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("FINGERPRINT", fp);
        // Storing a null uniqueId with putString removes the UDID entry, so getValue then returns
        // "".
        editor.putString("UDID", uniqueId);
        editor.apply();
    }

    /**
     * The time is stored as a long; getTime returns 0 when none has been saved.
     */
    public static void saveTime(Context mContext, long time) {
        SharedPreferences pref = mContext.getSharedPreferences(
                "DORRARIO", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("TIME", time);
        editor.apply();
    }

    public static long getTime(Context context) {
        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences("DORRARIO", Activity.MODE_PRIVATE);
        return pref.getLong("TIME", 0);
    }

    public static void clearTime(Context context) {
        /* 1. check null point */
        if (context == null) {
            // A null context is ignored without logging.
            return;
        }
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences("DORRARIO", Activity.MODE_PRIVATE).edit();
        editor.remove("TIME");
        editor.apply();
    }


    /**
     * 写入文件
     *
     * @param fingerPrint
     */
    private static void writeFile(Context context,String fingerPrint,String uniqueId) {
        File sdcardDir=null;
        FileOutputStream outStream=null;
        try
        {
            // On API 23 or later nothing is written and only a warning is logged.
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){

                Logger.warn("the sdk version more than 23");
            }else {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    sdcardDir = Environment.getExternalStorageDirectory();
                    File dirFile = new File(sdcardDir, "FINGERPRINT");
                    if(!dirFile.exists()){
                        dirFile.createNewFile();
                    }
                    // The stream truncates the file, so only the newest record is kept.
                    outStream = new FileOutputStream(dirFile);
                    outStream.write(fingerPrint.getBytes());
                    outStream.flush();
                    outStream.close();
                }else {
                    Logger.warn("no sdcard");
                }
            }

        }
        catch(IOException e)
        {
            Logger.warn("can not be able to write");
            try
            {
                // On failure the stream is closed only here; a failing close is swallowed.
                if(outStream!=null) outStream.close();
            }
            catch(IOException e2)
            {
            }
        }

    }

    /**
     * 从文件中读取
     */
    private static String readFile(String fileName) {
        // Each failure path, including API 23 or later, ends at the final return of "".
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){

            Logger.warn("the sdk version more than 23");
        }else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    File sdcardDir = Environment.getExternalStorageDirectory();
                    File dirFile = new File(sdcardDir.getAbsolutePath(), fileName);
                    if (!dirFile.exists()) {
                        Logger.warn("the file is exist");
                        return "";
                    }
                    //文件存在
                    FileInputStream fis = new FileInputStream(dirFile);
                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb = new StringBuilder("");
                    String line = null;
                    // Lines are joined without their line breaks.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    return sb.toString();
                } catch (Exception e) {
                    Logger.warn("can not be able to read");
                }
            } else {
                Logger.warn("no sdcard");
            }
        }

        return "";
    }

}
