package cn.com.dorrario.dfp.android.common;

import android.util.Log;

public class Logger {

    public static boolean enabled = true;

    private static final String TAG = "FFF";

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }


    public static void info(final String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }


    public static void debug(final String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }


    public static void warn(final String msg) {
        if (enabled) {
            Log.w(TAG, msg);
        }
    }


    public static void error(final String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }


}
