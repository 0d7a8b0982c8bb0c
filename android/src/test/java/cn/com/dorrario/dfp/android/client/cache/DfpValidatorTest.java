/*
 * Pins DfpValidator's expiry margin and the fail-policy block window against the wall clock.
 */
package cn.com.dorrario.dfp.android.client.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.dorrario.dfp.android.client.network.BlockingClient;
import cn.com.dorrario.dfp.android.client.storage.DfpStorage;
import cn.com.dorrario.dfp.android.obj.FailPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DfpValidatorTest {

    @Test
    public void freshAndExpiredKeepAQuarterHourMargin() {
        long now = System.currentTimeMillis();
        // An expiry 16 minutes ahead is fresh and 14 minutes is not, so the margin is 15 minutes.
        // Zero and non-numeric text are never fresh.
        assertTrue(DfpValidator.isFresh(String.valueOf(now + 16 * 60000L)));
        assertFalse(DfpValidator.isFresh(String.valueOf(now + 14 * 60000L)));
        assertFalse(DfpValidator.isFresh("0"));
        assertFalse(DfpValidator.isFresh("soon"));

        assertTrue(DfpValidator.isExpired(String.valueOf(now + 14 * 60000L)));
        assertFalse(DfpValidator.isExpired(String.valueOf(now + 16 * 60000L)));
        // -1, the value an absent expiry parses to, does not count as expired, unlike a near
        // expiry.
        assertFalse(DfpValidator.isExpired("-1"));
    }

    @Test
    public void cacheTurnsStaleOnceThePolicyWaitHasPassed() {
        Application app = RuntimeEnvironment.getApplication();
        BlockingClient.getInstance().setFailPolicy(new FailPolicy(1, 2000L));
        // With no block time stored, the cache counts as stale.
        assertTrue(DfpValidator.isCacheStale(app));

        DfpStorage.getInstance().setTime(app, String.valueOf(System.currentTimeMillis()));
        assertFalse(DfpValidator.isCacheStale(app));

        // A time 3000 ms old exceeds the policy's 2-second wait, so it is stale, and checking it
        // clears the stored time.
        DfpStorage.getInstance().setTime(app, String.valueOf(System.currentTimeMillis() - 3000L));
        assertTrue(DfpValidator.isCacheStale(app));
        assertNull(DfpStorage.getInstance().getTime(app));
    }
}
