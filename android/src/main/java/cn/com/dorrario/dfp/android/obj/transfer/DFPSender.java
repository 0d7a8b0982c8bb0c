package cn.com.dorrario.dfp.android.obj.transfer;

import java.util.Map;

/**
 * The headers and body of one post to the fingerprint server.
 */
public class DFPSender {
    private final Map<String, String> header;
    private final String body;

    public DFPSender(Map<String, String> header, String body) {
        this.header = header;
        this.body = body;
    }

    public Map<String, String> getHttpHeader() {
        return header;
    }

    public String getHttpBody() {
        return body;
    }
}
