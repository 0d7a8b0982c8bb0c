package cn.com.dorrario.dfp.android.obj.transfer;

import java.util.Map;

/**
 * Handed in by the app through FRMS.setTranscoder: turns the JSON body into the headers and body
 * that are posted. A null key or value keeps the SDK's own.
 */
public interface Transcode {
    Map.Entry<Map<String, String>, String> transcode(String body);
}
