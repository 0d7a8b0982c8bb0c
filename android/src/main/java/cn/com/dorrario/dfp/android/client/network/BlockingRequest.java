/*
 * Volley POST request that getFingerprint queues. Its body and headers are read from the DFPSender
 * built before queuing, so the request JSON, or its transcoded form, is what gets sent.
 */
package cn.com.dorrario.dfp.android.client.network;

import cn.com.dorrario.dfp.android.obj.transfer.DFPSender;
import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * StringRequest whose headers and body come from the prebuilt DFPSender.
 */
class BlockingRequest extends StringRequest {
	final DFPSender sender;
	final BlockingClient client;

	BlockingRequest(BlockingClient client, int method, String url, Listener listener, ErrorListener errorListener,
					DFPSender sender) {
		super(method, url, listener, errorListener);
		this.client = client;
		this.sender = sender;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// Encodes with the platform default charset.
		return this.sender.getHttpBody().getBytes();
	}

	@Override
	public Map getHeaders() throws AuthFailureError {
		// Unless a transcode supplies its own, these are the default Connection and Content-Type
		// headers from buildSender.
		return this.sender.getHttpHeader();
	}
}
