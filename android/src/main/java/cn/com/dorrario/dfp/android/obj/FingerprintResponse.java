package cn.com.dorrario.dfp.android.obj;

import org.json.JSONObject;

/**
 * The fingerprint server's answer. An absent number reads as -1, an absent string as null.
 */
public class FingerprintResponse {
    private String deviceId;
    private long expireTime;
    private String udid;
    private long waitSeconds;

    public static FingerprintResponse parse(JSONObject json) {
        FingerprintResponse response = new FingerprintResponse();
        response.deviceId = json.optString("deviceId", null);
        response.expireTime = json.optLong("expireTime", -1L);
        response.udid = json.optString("udid", null);
        response.waitSeconds = json.optLong("waitSeconds", -1L);
        return response;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @return 过期时间(epoch ms)
     */
    public long getExpireTime() {
        return expireTime;
    }

    public String getUdid() {
        return udid;
    }

    public long getWaitSeconds() {
        return waitSeconds;
    }

    /**
     * The fingerprint that the SDK hands to the app is the device id.
     */
    public String getFingerprint() {
        return deviceId;
    }
}
