/*
 * Handles success for a request that no caller waits on. It returns a WAITING client to IDLE, then
 * parses the body as JSON so parseFingerprint can store any usable fingerprint; parse errors are
 * only logged.
 */
package cn.com.dorrario.dfp.android.client.network;

import android.content.Context;

import cn.com.dorrario.dfp.android.common.Logger;
import com.android.volley.Response.Listener;

import org.json.JSONException;
import org.json.JSONObject;

class UnblockingListener implements Listener {
	final Context context;
	final BlockingClient client;

	UnblockingListener(BlockingClient client, Context context) {
		this.client = client;
		this.context = context;
	}

	public void onSuccess(String rspStr) {
		Logger.debug("success");

		try {
			// A PENDING client keeps its state.
			if (this.client.state.get() == NetworkClient.WAITING) {
				this.client.state.set(NetworkClient.IDLE);
			}

			JSONObject rspObj = new JSONObject(rspStr);
			this.client.parseFingerprint(this.context, rspObj);
		} catch (JSONException ex) {
			Logger.error(ex.getMessage() + "");
		}

	}

	@Override
	public void onResponse(Object response) {
		onSuccess((String) response);
	}
}
