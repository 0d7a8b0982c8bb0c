package cn.com.dorrario.dfp.android.common;

/**
 * SDK-wide settings: the app's customer id from its CUST_ID meta-data, the platform and client
 * type sent with the features, and the shared fail-policy retry counter.
 */
public class AppConfig {

    public static String custId;

    public static String platform = "Android";

    public static final String CLIENT_TYPE = "android";

    public static int retryCount = 0;
}
