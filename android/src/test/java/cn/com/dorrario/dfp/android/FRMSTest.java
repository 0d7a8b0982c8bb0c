/*
 * Robolectric tests of FRMS startup and its cache-first get(). Each test gives the app a CUST_ID
 * meta-data value and registers a contacts provider with a chosen number of phone rows. It then
 * starts the SDK and polls storage until the pref named nearly appears. The assertions pin four
 * things: the format of the stored contact hash, the five-row threshold for that hash, the fixed
 * feature entries, and when a cached fingerprint is still handed out.
 */
package cn.com.dorrario.dfp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import cn.com.dorrario.dfp.android.client.storage.DfpStorage;
import cn.com.dorrario.dfp.android.obj.FingerprintResponse;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FRMSTest {

    /** A contacts provider that holds {@link #rows} phone rows. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so startWithContacts can set it before the provider is built; query reads it on
         * every call.
         */
        static int rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor.addRow throws unless the row length equals the column count, so callers
            // must project exactly four columns. Row i holds "name"+i, "1380013800"+i, 0L and i;
            // for example, row 3 has the number 13800138003.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows; i++) {
                cursor.addRow(new Object[] {"name" + i, "1380013800" + i, 0L, (long) i});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static Application startWithContacts(int rows) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("CUST_ID", "20161018");
        // The meta-data goes onto the package info before startup, so the SDK reads this CUST_ID.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        Contacts.rows = rows;
        // Registered under the contacts authority so the SDK's contact queries reach this
        // provider.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        FRMS.getInstance().startup(app);
        // Polls up to 500 times at 10 ms, about 5 seconds, for the nearly pref. On timeout it
        // returns anyway and the assertions decide.
        for (int i = 0; i < 500 && DfpStorage.getInstance().getPref("nearly", app) == null; i++) {
            Thread.sleep(10);
        }
        return app;
    }

    @Test
    public void startupReadsCustIdAndHashesFiveContacts() throws Exception {
        Application app = startWithContacts(5);
        // Five rows give a 16-character lowercase hex contact hash, which getFeatures reports as
        // contactsHash.
        assertTrue(DfpStorage.getInstance().getPref("contact", app).matches("[0-9a-f]{16}"));
        Map features = FRMS.getInstance().getFeatures();
        assertEquals("20161018", features.get("custID"));
        assertEquals(DfpStorage.getInstance().getPref("contact", app), features.get("contactsHash"));
    }

    @Test
    public void fewerThanFiveContactsStoreNoHash() throws Exception {
        Application app = startWithContacts(4);
        // Four rows store an empty string, not null, so the hash needs at least five contacts.
        assertEquals("", DfpStorage.getInstance().getPref("contact", app));
    }

    @Test
    public void featuresHoldDeviceAndBaseStationEntries() throws Exception {
        startWithContacts(0);
        Map features = FRMS.getInstance().getFeatures();
        assertEquals("Android", features.get("platform"));
        assertEquals("4.1.3", features.get("sdkVersion"));
        assertTrue(features.containsKey("isProxy"));
        // With no base-station data the entry is an empty string, but the key is still present.
        assertEquals("", features.get("basestation"));
        assertTrue(features.containsKey("nearbyBasestation"));
    }

    @Test
    public void getAnswersFromTheCacheWhileItIsFresh() throws Exception {
        Application app = startWithContacts(0);
        long now = System.currentTimeMillis();
        DfpStorage.getInstance().store(app, FingerprintResponse.parse(new JSONObject()
                .put("deviceId", "cached-id").put("expireTime", now + 3600000L).put("udid", "u1").put("waitSeconds", 3600)));
        // An expiry an hour away is fresh, so get() answers from storage without waiting.
        assertEquals("cached-id", FRMS.getInstance().get());

        DfpStorage.getInstance().store(app, FingerprintResponse.parse(new JSONObject()
                .put("deviceId", "stale-id").put("expireTime", now + 14 * 60000L).put("waitSeconds", 3600)));
        // Fourteen minutes left falls inside the 15-minute margin that DfpValidatorTest pins, so
        // the cached id is not handed out and get() gives null.
        assertNull(FRMS.getInstance().get());
    }
}
