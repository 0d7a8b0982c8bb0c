/*
 * Shared base for fingerprint clients: it holds the URL, fail policy, optional Transcode, two
 * Volley queues and a state of IDLE, WAITING or PENDING. Error listeners set PENDING and call
 * handleError, which may start retryBlocking. Its POST goes through retryQueue, and the FailPolicy
 * listeners count failures in AppConfig.retryCount, store the fingerprint through parseFingerprint
 * and release the latch. Subclasses supply the sending methods, and reset clears the state between
 * runs.
 */
package cn.com.dorrario.dfp.android.client.network;

import android.content.Context;

import cn.com.dorrario.dfp.android.common.AppConfig;
import cn.com.dorrario.dfp.android.common.Logger;
import cn.com.dorrario.dfp.android.client.storage.DfpStorage;
import cn.com.dorrario.dfp.android.obj.DfpRequest;
import cn.com.dorrario.dfp.android.obj.FailPolicy;
import cn.com.dorrario.dfp.android.obj.FingerprintResponse;
import cn.com.dorrario.dfp.android.obj.ex.InternalException;
import cn.com.dorrario.dfp.android.obj.transfer.DFPSender;
import cn.com.dorrario.dfp.android.obj.transfer.Transcode;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public abstract class NetworkClient {
	//调用时设置
	private String url;
	FailPolicy failPolicy;
	private Transcode transcode;

	protected RequestQueue defaultQueue;
	protected RequestQueue retryQueue;
	/**
	 * IDLE or WAITING lets error listeners take over a failure. PENDING means a failure is being
	 * handled, and resolveUrl then returns null.
	 */
	protected AtomicInteger state = new AtomicInteger(IDLE);
	/**
	 * Replaced by each retryBlocking call with a count of one. The fail-policy listeners count it
	 * down on final success or when they give up.
	 */
	protected CountDownLatch latch;
	protected AtomicBoolean succeeded;
	static final int IDLE = 0;
	static final int WAITING = 1;
	static final int PENDING = 2;
	protected static final long TIMEOUT_MS = 5000L;

	StringRequest retryRequest;

	public FailPolicy getFailPolicy() {
		return this.failPolicy;
	}

	/**
	 * Stores the fail policy; negative values are reset to 0.
	 */
	public void setFailPolicy(FailPolicy policy) {
		// A null policy leaves any earlier policy in place.
		if (policy == null) {
			Logger.warn("failPolicy is null");
			return;
		}

		if (policy.getFailCount() < 0) {
			Logger.warn("failCount < 0");
			policy.setFailCount(0);
		}

		if (policy.getWaitSeconds() < 0) {
			Logger.warn("waitSeconds < 0");
			policy.setWaitSeconds(0);
		}

		this.failPolicy = policy;
	}

	public void setUrl(String url) {
		// Null or empty input keeps the previous URL.
		if (url == null || url.isEmpty()) {
			Logger.warn("request URL is null or empty");
		} else {
			this.url = url;
		}
	}

	public void setTranscode(Transcode transcode) {
		this.transcode = transcode;
	}

	protected String resolveUrl(Context context) throws InternalException {
		String sendUrl = url;
		// Created on first use from the application context.
		if (defaultQueue == null) {
			defaultQueue = Volley.newRequestQueue(context.getApplicationContext());
		}

		// IDLE and WAITING return the stored URL, which is null if none was set; PENDING returns
		// null; any other value throws.
		switch (state.get()) {
			case IDLE:
				return sendUrl;
			case WAITING:
				return sendUrl;
			case PENDING:
				return null;
			default:
				throw new InternalException("unknown networkClient state");
		}
	}

	public abstract String getFingerprint(Context context, DfpRequest request) throws InternalException;

	public abstract void sendUnblocking(Context context, DfpRequest request);

	public abstract String blockWithTimeout(Context context, DfpRequest request) throws InternalException;

	/**
	 * Returns text for logging: the error body if a response exists, otherwise a fixed message. A
	 * retry starts only with failCount above 0, state PENDING, and either no response or a status
	 * other than 200. For example, a 500 with failCount 2 retries and returns the 500 body.
	 */
	protected String handleError(VolleyError error, DfpRequest request, final Context context) {
		if (getFailPolicy() != null) {
			if (getFailPolicy().getFailCount() > 0) {
				Logger.debug("start fail retry");
				NetworkResponse response = error.networkResponse;
				if (response != null) {
					if (response.statusCode != 200) {
						if (state.get() == PENDING) {
							retryBlocking(context, request);
						}
					}

					return new String(response.data);
				} else {
					if (state.get() == PENDING) {
						retryBlocking(context, request);
					}

					return "No stateCode";
				}
			} else {
				Logger.debug("retry is zero");
				return "no retry";
			}
		} else {
			return "policy is null";
		}
	}

	protected String parseFingerprint(Context context, JSONObject rspJson) {
		// Stores and returns the fingerprint only when it is non-null and waitSeconds is neither
		// -1 nor 0. Otherwise nothing is stored and null is returned.
		if (rspJson != null && rspJson.length() != 0) {
			FingerprintResponse rspObj = FingerprintResponse.parse(rspJson);
			if (rspObj != null && rspObj.getFingerprint() != null && (rspObj.getWaitSeconds() != -1L && rspObj.getWaitSeconds() != 0L)) {
				DfpStorage.getInstance().store(context, rspObj);
				return rspObj.getFingerprint();
			} else {
				Logger.info("fingerprint generate failed");
				return null;
			}
		} else {
			Logger.info("response obj is null");
			return null;
		}
	}

	protected DFPSender buildSender(final DfpRequest request) {
		final String originBody = (new JSONObject(DfpRequest.toJson(request))).toString();
		final Map<String, String> headers = new HashMap();
		headers.put("Connection", "close");
		headers.put("Content-Type", "application/json;");
		// The transcoded header map and body each replace the default only when non-null, and a
		// null result keeps both defaults.
		if (this.transcode != null) {
			Map.Entry<Map<String, String>, String> map = this.transcode.transcode((new JSONObject(DfpRequest.toJson(request))).toString());
			if (map != null) {
				Map<String, String> header = map.getKey();
				String body = map.getValue();
				return new DFPSender(header == null ? headers : header, body == null ? originBody : body);
			}
		}

		return new DFPSender(headers, originBody);
	}

	/**
	 * Expects both queues to exist. cancelAll(this) cancels the queued requests tagged with this
	 * client.
	 */
	public void cancelRequests() {
		if (retryRequest != null) {
			retryRequest.cancel();
		}

		retryQueue.cancelAll(this);
		defaultQueue.cancelAll(this);
	}

	public void reset() {
		this.state.set(IDLE);
		if (succeeded == null) {
			succeeded = new AtomicBoolean(false);
		} else {
			succeeded.set(false);
		}

		// Static value, shared with the fail-policy listeners.
		AppConfig.retryCount = 0;
	}

	/**
	 * Each call makes a fresh latch and success flag. Volley's own retries are 0, so repeated
	 * attempts come only from FailPolicyErrorListener re-adding retryRequest.
	 */
	private void retryBlocking(final Context context, DfpRequest request) {
		latch = new CountDownLatch(1);
		succeeded = new AtomicBoolean(false);
		if (retryQueue == null) {
			retryQueue = Volley.newRequestQueue(context.getApplicationContext());
		}

		final DFPSender sender = buildSender(request);
		retryRequest = new FailPolicyRequest(this, Request.Method.POST, url, new FailPolicyListener(this, context),
				new FailPolicyErrorListener(this, context), sender);
		retryRequest.setRetryPolicy(new DefaultRetryPolicy((int) TIMEOUT_MS, 0, 0.0F));
		retryRequest.setShouldCache(false);
		retryQueue.add(retryRequest);
	}
}
