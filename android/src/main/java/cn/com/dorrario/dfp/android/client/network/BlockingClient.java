/*
 * Sends fingerprint requests through Volley in two ways. getFingerprint and blockWithTimeout post
 * the request and block the caller on a local latch until a listener fills a one-slot array with
 * the response or error, then parse the JSON with parseFingerprint. sendUnblocking posts and
 * returns, leaving UnblockingListener to store the result. A call made while IDLE moves state to
 * WAITING. An error seen while IDLE or WAITING moves it to PENDING and starts the fail-policy
 * retry. Blocking calls made while PENDING wait on the retry's shared latch and return the cached
 * fingerprint if that retry succeeded.
 */
package cn.com.dorrario.dfp.android.client.network;

import android.content.Context;

import cn.com.dorrario.dfp.android.common.Logger;
import cn.com.dorrario.dfp.android.client.cache.DfpFetcher;
import cn.com.dorrario.dfp.android.obj.DfpRequest;
import cn.com.dorrario.dfp.android.obj.ex.InternalException;
import cn.com.dorrario.dfp.android.obj.transfer.DFPSender;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared instance from getInstance(). Every public call is synchronized, so only one call runs at
 * a time.
 */
public class BlockingClient extends NetworkClient {

	/**
	 * Package-private, so code outside this package gets the instance only through getInstance.
	 */
	BlockingClient() {

	}

	public static final BlockingClient getInstance() {
		return ClientHolder.INSTANCE;
	}

	/**
	 * Stops the request queues made so far; the next request makes new ones.
	 */
	public void shutdown() {
		// Each queue is set to null after stopping, so resolveUrl and retryBlocking create a fresh
		// one on next use.
		if (this.defaultQueue != null) {
			this.defaultQueue.stop();
			this.defaultQueue = null;
		}
		if (this.retryQueue != null) {
			this.retryQueue.stop();
			this.retryQueue = null;
		}
	}

	public void clearSettings() {
		this.setUrl("");
		this.setFailPolicy(null);
	}

	@Override
	public synchronized String getFingerprint(final Context context, DfpRequest request) throws InternalException {
		Logger.debug("blocking");
		// IDLE becomes WAITING and the request is sent; a call made while WAITING also falls
		// through and sends a new request.
		if (this.state.get() == IDLE) {
			this.state.set(WAITING);
		} else if (this.state.get() == PENDING) {
			try {
				// Waits at most TIMEOUT_MS (5000 ms). The timed-out result is not checked, so the
				// outcome rests only on succeeded, which in this package only FailPolicyListener
				// sets true.
				this.latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
				if (this.succeeded.get()) {
					return DfpFetcher.getInstance().getCachedDfp(context);
				}

				throw new InternalException("waiting for retry mode get dfp failed");
			} catch (InterruptedException e) {
				throw new InternalException("waiting for retry mode catch interrupt exception");
			}
		}

		// resolveUrl also creates defaultQueue on the first call, which the add below relies on.
		final String sendUrl = this.resolveUrl(context);
		final CountDownLatch latch = new CountDownLatch(1);
		final Object[] results = new Object[1];
		DFPSender sender = this.buildSender(request);
		// No retry policy is set here, so Volley's default applies.
		StringRequest req = new BlockingRequest(this, Request.Method.POST, sendUrl, new BlockingListener(this, results, latch), new BlockingErrorListener(this, results, latch, request, context), sender);
		req.setShouldCache(false);
		this.defaultQueue.add(req);

		try {
			// No timeout; this returns only when one of the two listeners counts down.
			latch.await();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

		// An error becomes an exception, while the fail-policy retry started by the error listener
		// may still be running.
		if (results[0] instanceof VolleyError) {
			VolleyError error = (VolleyError) results[0];
			throw new InternalException(error.getLocalizedMessage());
		} else {
			final String rspStr = (String) results[0];
			try {
				JSONObject rspObj = new JSONObject(rspStr);
				// Returns null when the response holds no usable fingerprint.
				return this.parseFingerprint(context, rspObj);
			} catch (JSONException e) {
				throw new InternalException("json parse error");
			}
		}
	}

	@Override
	public synchronized void sendUnblocking(Context context, DfpRequest request) {
		Logger.debug("unBlocking");
		// Requests are dropped while PENDING. From WAITING a new request is still sent.
		if (this.state.get() == IDLE) {
			this.state.set(WAITING);
		} else if (this.state.get() == PENDING) {
			return;
		}

		String sendUrl = "";

		try {
			// An unknown state throws here, and this fire-and-forget call logs and returns instead
			// of propagating it.
			sendUrl = this.resolveUrl(context);
		} catch (InternalException e) {
			Logger.error("calling unBlocking method failed");
			return;
		}

		// A null URL (PENDING) or an unset URL is logged and skipped.
		if (sendUrl != null && !sendUrl.isEmpty()) {
			DFPSender sender = this.buildSender(request);
			StringRequest stringRequest = new UnblockingRequest(this, Request.Method.POST, sendUrl, new UnblockingListener(this, context), new UnblockingErrorListener(this, request, context), sender);
			// One attempt only: a 5000 ms socket timeout, zero Volley retries and no backoff, so a
			// failure goes straight to UnblockingErrorListener.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy((int)TIMEOUT_MS, 0, 0.0F));
			stringRequest.setShouldCache(false);
			this.defaultQueue.add(stringRequest);
		} else {
			Logger.error("calling unBlocking method url is null or empty");
		}
	}

	@Override
	public synchronized String blockWithTimeout(final Context context, DfpRequest request) throws InternalException {
		Logger.debug("blockWithTimeout");
		if (this.state.get() == IDLE) {
			this.state.set(WAITING);
		} else if (this.state.get() == PENDING) {
			try {
				this.latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
				if (this.succeeded.get()) {
					return DfpFetcher.getInstance().getCachedDfp(context);
				}

				throw new InternalException("waiting for retry mode get dfp failed");
			} catch (InterruptedException e) {
				throw new InternalException("waiting for retry mode catch interrupt exception");
			}
		}

		final String sendUrl = this.resolveUrl(context);
		final CountDownLatch latch = new CountDownLatch(1);
		final Object[] results = new Object[1];
		DFPSender sender = this.buildSender(request);
		StringRequest stringRequest = new TimeoutRequest(this, Request.Method.POST, sendUrl, new TimeoutListener(this, results, latch), new TimeoutErrorListener(this, results, latch, request, context), sender);
		// Unlike getFingerprint, the request gets one 5000 ms attempt with zero retries, so a
		// failing send reaches the error listener after that single attempt.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy((int)TIMEOUT_MS, 0, 0.0F));
		stringRequest.setShouldCache(false);
		this.defaultQueue.add(stringRequest);

		try {
			// An untimed wait as in getFingerprint; the time limit comes from the request's retry
			// policy.
			latch.await();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

		if (results[0] instanceof VolleyError) {
			VolleyError error = (VolleyError) results[0];
			throw new InternalException(error.getLocalizedMessage());
		} else {
			final String rspStr = (String) results[0];
			try {
				JSONObject rspObj = new JSONObject(rspStr);
				return this.parseFingerprint(context, rspObj);
			} catch (JSONException e) {
				// The parser's own message is passed on, where getFingerprint uses a fixed text.
				throw new InternalException(e.getMessage());
			}
		}
	}
}
