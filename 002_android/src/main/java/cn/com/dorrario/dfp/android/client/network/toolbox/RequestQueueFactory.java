package cn.com.dorrario.dfp.android.client.network.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueFactory {

    /**
     * A started Volley queue with its disk cache under the app's cache folder.
     */
    public static RequestQueue newRequestQueue(Context context) {
        return Volley.newRequestQueue(context);
    }
}
