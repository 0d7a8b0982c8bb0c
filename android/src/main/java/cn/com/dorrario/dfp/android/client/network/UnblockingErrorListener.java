/*
 * Handles a failure of a request that no caller waits on. If the client is IDLE or WAITING, it
 * switches to PENDING and runs handleError, which may start a fail-policy retry, and the outcome
 * text is logged.
 */
package cn.com.dorrario.dfp.android.client.network;

import android.content.Context;

import cn.com.dorrario.dfp.android.common.Logger;
import cn.com.dorrario.dfp.android.obj.DfpRequest;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class UnblockingErrorListener implements ErrorListener {
	final DfpRequest request;
	final Context context;
	final BlockingClient client;

	UnblockingErrorListener(BlockingClient client, DfpRequest request, Context context) {
		this.client = client;
		this.request = request;
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.debug("fail");
		String result = "catch interruptedException or executionException";
		if (error instanceof VolleyError && (this.client.state.get() == NetworkClient.WAITING || this.client.state.get() == NetworkClient.IDLE)) {
			// Once the state is PENDING, later error callbacks skip handleError, and handleError
			// itself needs PENDING before it retries.
			this.client.state.set(NetworkClient.PENDING);
			result = this.client.handleError(error, this.request, this.context);
		}

		Logger.error(result);
	}
}
