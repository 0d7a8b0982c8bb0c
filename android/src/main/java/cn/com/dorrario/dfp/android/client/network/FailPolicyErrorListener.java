/*
 * Counts each failed fail-policy retry in the static AppConfig.retryCount, then either queues the
 * retry request again or gives up. Giving up records the current time, releases the latch with
 * succeeded false and cancels pending requests.
 */
package cn.com.dorrario.dfp.android.client.network;

import android.content.Context;

import cn.com.dorrario.dfp.android.common.AppConfig;
import cn.com.dorrario.dfp.android.client.storage.DfpStorage;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class FailPolicyErrorListener implements ErrorListener {
	final Context context;
	final NetworkClient client;

	FailPolicyErrorListener(NetworkClient client, Context context) {
		this.client = client;
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		++AppConfig.retryCount;
		// With failCount 3, failures 1 and 2 requeue the request. The third finds 3 > 3 false and
		// 3 >= 2 true, so it stops.
		if (this.client.getFailPolicy().getFailCount() > AppConfig.retryCount) {
			this.client.retryQueue.add(this.client.retryRequest);
		} else if (this.client.failPolicy != null && AppConfig.retryCount >= this.client.failPolicy.getFailCount() - 1) {
			DfpStorage.getInstance().setTime(this.context, System.currentTimeMillis() + "");
			this.client.latch.countDown();
			this.client.succeeded.set(false);
			BlockingClient.getInstance().cancelRequests();
		}
	}
}
