/*
 * Handles a failed request for a caller waiting on a CountDownLatch. The error goes into the
 * shared one-slot array and the latch is released first. Then an IDLE or WAITING client is moved
 * to PENDING, and handleError may start a fail-policy retry.
 */
package cn.com.dorrario.dfp.android.client.network;

import android.content.Context;

import cn.com.dorrario.dfp.android.common.Logger;
import cn.com.dorrario.dfp.android.obj.DfpRequest;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

import java.util.concurrent.CountDownLatch;

class TimeoutErrorListener implements ErrorListener {
	final Object[] results;
	final CountDownLatch latch;
	final DfpRequest request;
	final Context context;
	final BlockingClient client;

	TimeoutErrorListener(BlockingClient client, Object[] results, CountDownLatch latch, DfpRequest request, Context context) {
		this.client = client;
		this.results = results;
		this.latch = latch;
		this.request = request;
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.debug("fail");
		this.results[0] = error;
		this.latch.countDown();
		String result = "catch interruptedException or executionException";
		// False only for a null error, which skips both handling and logging.
		if (error instanceof VolleyError) {
			if (this.client.state.get() == NetworkClient.WAITING || this.client.state.get() == NetworkClient.IDLE) {
				this.client.state.set(NetworkClient.PENDING);
				result = this.client.handleError(error, this.request, this.context);
			}

			Logger.error(result);
		}
	}
}
