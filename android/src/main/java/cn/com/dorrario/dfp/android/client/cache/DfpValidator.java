/*
 * Static checks on stored fingerprint data: expiry times in milliseconds are compared with the
 * clock using a 15-minute margin, the fingerprint must be non-empty, and the fail-policy wait
 * decides whether the SDK may run.
 */
package cn.com.dorrario.dfp.android.client.cache;

import android.content.Context;

import cn.com.dorrario.dfp.android.common.Logger;
import cn.com.dorrario.dfp.android.client.network.BlockingClient;
import cn.com.dorrario.dfp.android.client.storage.DfpStorage;

/**
 * @brief Dfp验证
 */
public class DfpValidator
{
    /**
     * @return 总是 true
     * @brief 验证
     */
    public static boolean isAvailable()
    {
        return true;
    }

    /**
     * @return 新鲜
     * @brief 时效性验证
     */
    public static boolean isFresh(String time)
    {
        long value;
        try {
            value = Long.parseLong(time);
            if (value <= 0)
                return false;
            // True only when more than 900,000 ms (15 minutes) remain before the stored time;
            // non-positive or unparsable values count as not fresh.
            return (value - 900000) > System.currentTimeMillis();//剩下15分钟
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return true/false
     * @brief 版本验证
     */
    public static boolean isVersionMatch(String version)
    {
        if (version == null || version.isEmpty()) {
            return false;
        }

        return version.equals("4.1.0");
    }

    /**
     * @return true/false
     * @brief 指纹验证
     */
    public static boolean isDfpPresent(String dfp)
    {
        //验证数据有效性
        if (dfp == null) {
            Logger.warn("Validate Warning(Local DFP is null)");
            return false;
        } else if (dfp.equals("")) {
            Logger.warn("Validate Warning(Local DFP is empty)");
            return false;
        }

        return true;
    }

    /**
     * @return 是否过期
     * @brief 过期验证
     */
    public static boolean isExpired(String validTime)
    {
        long time;
        try {
            time = Long.parseLong(validTime);
            // Negative or unparsable values count as not expired, while zero is compared and reads
            // as expired; the result is true once less than 15 minutes remain.
            if (time < 0) {
                return false;
            }
            return (time - 900000) < System.currentTimeMillis();//提前15分钟
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isCacheStale(Context context)
    {
        // The stored time marks when the fail policy tripped; if none is stored, calls are
        // allowed.
        String time = DfpStorage.getInstance().getTime(context);
        if (time == null || time.equals("")) {
            return true;
        }
        else
        {
            long l = Long.parseLong(time);
            //超时重置
            if (System.currentTimeMillis() > l+ BlockingClient.getInstance().getFailPolicy().getWaitSeconds() *1000L) {
                DfpStorage.getInstance().removeTime(context);
                BlockingClient.getInstance().reset();
                return true;
            }
            return false;
        }
    }
}
