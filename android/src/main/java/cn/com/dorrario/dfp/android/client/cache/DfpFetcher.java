/*
 * Returns a device fingerprint string, either from local storage or from the server. getDfp first
 * checks the fail-policy wait through DfpValidator.isCacheStale, then picks a path by timeoutMs. A
 * positive value runs a FetchTask on the pool and waits for it. Zero returns the cache or fires a
 * non-blocking upload, and a negative value returns the cache or does a blocking query. Remote
 * paths collect device features, turn them into a key-sorted query string, hash it and wrap both
 * in a DfpRequest for BlockingClient.
 */
package cn.com.dorrario.dfp.android.client.cache;

import android.content.Context;

import cn.com.dorrario.dfp.android.common.AppConfig;
import cn.com.dorrario.dfp.android.common.Crypto;
import cn.com.dorrario.dfp.android.common.Logger;
import cn.com.dorrario.dfp.android.client.feature.FeatureCollection;
import cn.com.dorrario.dfp.android.client.network.BlockingClient;
import cn.com.dorrario.dfp.android.client.storage.DfpStorage;
import cn.com.dorrario.dfp.android.obj.DfpRequest;
import cn.com.dorrario.dfp.android.obj.ex.InternalException;
import cn.com.dorrario.dfp.android.obj.ex.InvalidStateException;
import cn.com.dorrario.dfp.android.obj.ex.TimeoutException;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * @brief 指纹获取
 */
public class DfpFetcher
{
    /**
     * Request modes passed to requestDfp; FetchTask passes the literal 0, which selects
     * MODE_FETCH.
     */
    private final int MODE_FETCH = 0;
    private final int MODE_UPLOAD = 1;
    private final int MODE_QUERY = 2;
    private boolean sdkEnabled = true;
    /**
     * The cached pool creates threads on demand; shutdown stops it from accepting further tasks.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    DfpFetcher()
    {
    }

    public static DfpFetcher getInstance()
    {
        return DfpFetcherHolder.INSTANCE;
    }

    /**
     * @return dfp
     * @brief 获取指纹唯一接口
     */
    public synchronized String getDfp(Context context, long timeoutMs, boolean forceNetwork)
            throws TimeoutException, InternalException, InvalidStateException
    {
        String result = null;

        // isCacheStale is true when no failure time is stored or its wait has passed, so false
        // means the fail policy still blocks calls and an exception is thrown.
        sdkEnabled = DfpValidator.isCacheStale(context);
        if (!sdkEnabled) {
            throw new InvalidStateException("dfp sdk is shutdown by failPolicy, pls wait a second");
        }
        if (timeoutMs > 0)//异步
        {
            FutureTask<String> task = new FutureTask<>(new FetchTask(this, context, forceNetwork));
            executor.execute(task);

            // A timeout throws without cancelling the task, so the fetch keeps running on its pool
            // thread; because the method is synchronized, other callers wait up to timeoutMs
            // behind this one.
            try {
                return task.get(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (java.util.concurrent.TimeoutException e) {
                throw new TimeoutException("sdk interface callback timeout");
            } catch (Exception e) {
                throw new InternalException("sdk internal exception from get()");
            }
        }
        else if (timeoutMs == 0)//异步
        {
            //直接返回
            if (!forceNetwork)//强制走网络
            {
                result = getCachedDfp(context);
                if (result != null && !result.isEmpty()) {
                    return result;
                }
            }

            // Upload mode sends without waiting and yields null, so with a zero timeout and no
            // valid cache the caller gets null.
            return requestDfp(context, MODE_UPLOAD);
        }
        else//同步
        {
            if (!forceNetwork)//强制走网络
            {
                result = getCachedDfp(context);
                if (result != null && !result.isEmpty()) {
                    return result;
                }
            }

            // Blocking query that waits for the server's answer on the calling thread.
            return requestDfp(context, MODE_QUERY);
        }
    }

    /**
     * @return dfp
     * @brief 获取缓存数据
     */
    public String getCachedDfp(Context context)
    {
        Logger.debug("getCache");

        String value = DfpStorage.getInstance().getFingerprint(context);
        String data[];
        String dfp;

        if (value != null && !value.equals("")) {
            // The stored value must split into exactly four '#'-separated fields: field 0 is the
            // fingerprint and field 1 an expiry time in milliseconds; any other count yields null.
            data = value.split("#");
            if (data.length == 4) {
                dfp = data[0];

                //合法性验证
                if (!DfpValidator.isFresh(data[1]) || !DfpValidator.isDfpPresent(dfp)) {
                    return null;
                }

                Logger.debug("get Value success from Cache");

                return dfp;
            }
        }

        return null;
    }

    /**
     * @param mode 请求模式
     * @return dfp
     * @brief 获取指纹(远程)
     */
    final String requestDfp(Context context, int mode)
            throws InternalException
    {
        Map<String, String> features = collectFeatures(context);
        // An empty or null feature map leaves nothing to send, so the request is refused before
        // packing.
        if (features == null || features.isEmpty()) {
            throw new InternalException("unknown get mode");
        }
        DfpRequest packet = packMessage(features);

        switch (mode) {
            case MODE_QUERY:
                return BlockingClient.getInstance().getFingerprint(context, packet);
            case MODE_FETCH:
                return BlockingClient.getInstance().blockWithTimeout(context, packet);
            case MODE_UPLOAD:
                BlockingClient.getInstance().sendUnblocking(context, packet);
                return null;
            default:

                throw new InternalException("unknown get mode");

        }
    }

    /**
     * @brief 关闭线程池
     */
    public void shutdown()
    {
        executor.shutdown();
    }

    /**
     * @return feature
     * @breif 收集数据
     */
    private Map<String, String> collectFeatures(Context context)
    {
        Logger.debug("collect Feature");
        return new FeatureCollection(context).getDeviceInfo();
    }

    /**
     * @return package
     * @breif 打包数据
     */
    private DfpRequest packMessage(Map<String, String> dir)
    {
        Logger.debug("package message");
        DfpRequest packet = new DfpRequest();
        String params;
        String sid;

        params = toQueryString(dir);

        // The hash input is the query string with every '=' and '&' stripped, e.g. "a=1&b=2"
        // hashes as "a1b2".
        sid = Crypto.encodeHash(params.replace("=", "").replace("&", ""));

        packet.setClientType(AppConfig.CLIENT_TYPE);
        packet.setFeatures(params);
        packet.setHash(sid);

        return packet;
    }

    /**
     * @return query
     * @breif 转查询串
     */
    private String toQueryString(Map<String, String> dir)
    {
        // Copying into a TreeMap sorts the keys, so the same features always give the same string
        // and hash.
        Iterator it = new TreeMap<>(dir).entrySet().iterator();
        StringBuilder query = new StringBuilder();
        String key;
        String value;

        while (it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            // Null or empty values are dropped and other values lose all spaces, so {b:"x y",
            // a:"1", c:""} gives "a=1&b=xy".
            if (entry.getValue() == null || entry.getValue().equals("")) {
                continue;
            }
            key = entry.getKey();
            value = entry.getValue().replace(" ", "");
            query.append(key + "=" + value + "&");
        }

        // Removes the trailing '&' left by the loop.
        return query.toString().substring(0, query.length() - 1);
    }

    /**
     * @return features
     * @breif 获取特征
     */
    public Map<String, String> getFeatures(Context context)
    {
        // Unlike collectFeatures, this returns collectAll's map directly, without packing or
        // sending it.
        return new FeatureCollection(context).collectAll();
    }
}
