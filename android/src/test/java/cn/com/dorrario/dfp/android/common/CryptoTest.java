/*
 * Checks that Crypto round-trips bytes and that encodeHash is deterministic.
 */
package cn.com.dorrario.dfp.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void encryptedBytesDecryptBack() {
        // Non-ASCII text must survive encrypting the bytes and decrypting back.
        String sealed = Crypto.encryptBytes("id-文本".getBytes());
        assertEquals("id-文本", Crypto.decrypt(sealed));
    }

    @Test
    public void hashIsStableAndTellsInputsApart() {
        assertEquals(Crypto.encodeHash("a1bxy"), Crypto.encodeHash("a1bxy"));
        // Hashes are 43 characters, and a one-letter change alters them.
        assertEquals(43, Crypto.encodeHash("a1bxy").length());
        assertNotEquals(Crypto.encodeHash("a1bxy"), Crypto.encodeHash("a1bxz"));
    }
}
