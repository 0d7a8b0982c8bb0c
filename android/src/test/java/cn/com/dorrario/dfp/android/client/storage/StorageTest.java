/*
 * Tests FingerprintStore's fingerprint and time records and DeviceIdGenerator, all backed by
 * Robolectric preferences.
 */
package cn.com.dorrario.dfp.android.client.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.com.dorrario.dfp.android.client.feature.device.DeviceIdGenerator;
import cn.com.dorrario.dfp.android.obj.FingerprintResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void fingerprintStoreKeepsTheFingerprintAndItsTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FingerprintStore.store(app, FingerprintResponse.parse(new JSONObject()
                .put("deviceId", "id-1").put("expireTime", 4102444800000L).put("udid", "u-1")));
        // The stored record is deviceId#expireTime#udid# followed by a number, which is stripped
        // before comparing.
        assertEquals("id-1#4102444800000#u-1#", FingerprintStore.getValue(app, "FINGERPRINT").replaceAll("[0-9]+$", ""));
        assertEquals("u-1", FingerprintStore.getValue(app, "UDID"));
        FingerprintStore.clear(app);
        assertNull(FingerprintStore.getValue(app, "FINGERPRINT"));

        FingerprintStore.saveTime(app, 1234L);
        assertEquals(1234L, FingerprintStore.getTime(app));
        FingerprintStore.clearTime(app);
        // After clearTime, getTime reads 0 rather than the old value.
        assertEquals(0L, FingerprintStore.getTime(app));
    }

    @Test
    public void fingerprintStoreRefusesAMissingExpiry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without expireTime, parse gives -1 and store writes nothing.
        FingerprintStore.store(app, FingerprintResponse.parse(new JSONObject().put("deviceId", "id-2")));
        assertNull(FingerprintStore.getValue(app, "FINGERPRINT"));
    }

    @Test
    public void deviceIdIsMadeOnceAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        String id = new DeviceIdGenerator().getIdentity(app);
        // The generated id is 24 characters. Afterwards getPrefMode with dextest and 33815 finds a
        // value, and a second generator returns the same id.
        assertEquals(24, id.length());
        assertNotNull(DfpStorage.getInstance().getPrefMode("dextest", app, 33815));
        assertEquals(id, new DeviceIdGenerator().getIdentity(app));
    }
}
