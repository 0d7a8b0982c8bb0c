/*
 * Ends a fail-policy retry on success. It parses the body as JSON and stores any usable
 * fingerprint, then returns the client to IDLE, clears the shared retry count, marks success and
 * releases the latch.
 */
package cn.com.dorrario.dfp.android.client.network;

import android.content.Context;

import cn.com.dorrario.dfp.android.common.AppConfig;
import cn.com.dorrario.dfp.android.common.Logger;
import com.android.volley.Response.Listener;

import org.json.JSONException;
import org.json.JSONObject;

class FailPolicyListener implements Listener {
	final Context context;
	final NetworkClient client;

	FailPolicyListener(NetworkClient client, Context context) {
		this.client = client;
		this.context = context;
	}

	public void onSuccess(String rspStr) {
		try {
			JSONObject rspObj = new JSONObject(rspStr);
			this.client.parseFingerprint(this.context, rspObj);
		} catch (JSONException e) {
			Logger.error("fail policy mode fail policy json parse error");
		}

		// This runs even when parsing fails, so the waiter is released and marked succeeded in
		// either case.
		this.client.state.set(NetworkClient.IDLE);
		AppConfig.retryCount = 0;
		this.client.succeeded.set(true);
		this.client.latch.countDown();
	}

	@Override
	public void onResponse(Object response) {
		onSuccess((String) response);
	}
}
