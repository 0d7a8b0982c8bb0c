/*
 * Passes a successful response string to a waiting caller through the shared one-slot results
 * array, then counts the latch down so the wait ends.
 */
package cn.com.dorrario.dfp.android.client.network;

import cn.com.dorrario.dfp.android.common.Logger;
import com.android.volley.Response.Listener;

import java.util.concurrent.CountDownLatch;

class TimeoutListener implements Listener {
	final Object[] results;
	final CountDownLatch latch;
	final BlockingClient client;

	TimeoutListener(BlockingClient client, Object[] results, CountDownLatch latch) {
		this.client = client;
		this.results = results;
		this.latch = latch;
	}

	public void onSuccess(String rspStr) {
		Logger.debug("success");
		// Set before countDown so that the released waiter sees it.
		this.results[0] = rspStr;
		this.latch.countDown();
	}

	@Override
	public void onResponse(Object response) {
		onSuccess((String) response);
	}
}
