/*
 * Holds the single DfpFetcher, built when this class is first initialised.
 */
package cn.com.dorrario.dfp.android.client.cache;

class DfpFetcherHolder {

    private DfpFetcherHolder() {
    }

    final static DfpFetcher INSTANCE = new DfpFetcher();
}
