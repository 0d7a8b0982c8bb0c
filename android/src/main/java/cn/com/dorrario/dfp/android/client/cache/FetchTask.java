/*
 * Callable that DfpFetcher runs on its pool for positive timeouts; it returns the cached
 * fingerprint unless forceNetwork is set, and otherwise does a remote fetch.
 */
package cn.com.dorrario.dfp.android.client.cache;

import android.content.Context;

import java.util.concurrent.Callable;

public class FetchTask implements Callable
{
    private Context appContext;
    private boolean forceNetwork;

    final DfpFetcher owner;

    public FetchTask(DfpFetcher fetcher, Context context, boolean network)
    {
        owner = fetcher;
        forceNetwork = network;
        appContext = context;
    }

    public String fetch()
            throws Exception
    {
        if (!forceNetwork)//强制走网络
        {
            String cache = owner.getCachedDfp(appContext);
            if (cache != null && !cache.isEmpty()) {
                return cache;
            }
        }
        // Mode 0 selects MODE_FETCH in requestDfp.
        return owner.requestDfp(appContext, 0);
    }

    @Override
    public Object call()
            throws Exception
    {
        return fetch();
    }
}
