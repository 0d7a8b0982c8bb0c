/*
 * Holds the single BlockingClient, built when this class is first initialised.
 */
package cn.com.dorrario.dfp.android.client.network;

class ClientHolder {

    private ClientHolder() {
    }

    final static BlockingClient INSTANCE = new BlockingClient();
}
