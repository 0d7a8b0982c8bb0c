package cn.com.dorrario.dfp.android.obj;

import java.util.HashMap;
import java.util.Map;

/**
 * The packet posted to the fingerprint server: client type, the features as a sorted query string
 * and their hash.
 */
public class DfpRequest {
    private String clientType;
    private String features;
    private String hash;

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public static Map<String, String> toJson(DfpRequest request) {
        Map<String, String> json = new HashMap<>();
        json.put("clientType", request.clientType);
        json.put("features", request.features);
        json.put("hash", request.hash);
        return json;
    }
}
