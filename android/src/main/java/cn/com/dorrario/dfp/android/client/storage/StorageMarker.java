/*
 * Declares an empty package-private class with no members.
 */
package cn.com.dorrario.dfp.android.client.storage;

class StorageMarker {

}
