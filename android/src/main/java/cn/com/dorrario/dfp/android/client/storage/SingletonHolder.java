/*
 * Holds the single shared DfpStorage, created when this class initialises.
 */
package cn.com.dorrario.dfp.android.client.storage;

class SingletonHolder {

    private SingletonHolder() {
    }

    final static DfpStorage INSTANCE = new DfpStorage();
}
