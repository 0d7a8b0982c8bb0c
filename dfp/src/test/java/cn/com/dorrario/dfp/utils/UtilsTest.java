/*
 * Checks the small helpers the fingerprint code uses: SecurityUtils' Base64, Version read from
 * text and from bytes, Platform lookups, and InputField cloning.
 */
package cn.com.dorrario.dfp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void base64RoundTripsWithItsOwnAlphabet() {
		// One byte 0xFF encodes as "_w", so the alphabet uses '_' and adds no '=' padding.
		assertEquals("_w", SecurityUtils.base64Encode(new byte[] {(byte) 0xFF}));
		// 31 bytes is not a multiple of 3, so the round trip also covers a partial last group.
		byte[] bytes = SecurityUtils.generateRandomBytes(31);
		assertArrayEquals(bytes, SecurityUtils.base64Decode(SecurityUtils.base64Encode(bytes)));
		// Empty input gives null, not an empty string.
		assertNull(SecurityUtils.base64Encode(new byte[0]));
	}

	@Test
	public void versionReadsStringsAndBytes() {
		assertEquals("1.2.3", new Version("1.2.3-beta").getVersion());
		assertEquals("1.2.0", new Version("1.2").getVersion());
		// A version with four parts is not read as a whole and comes out as "0.0.0".
		assertEquals("0.0.0", new Version("1.2.3.4").getVersion());
		Version version = new Version();
		version.fromBytes(new byte[] {0x31, 0x23});
		assertEquals("1.2.3", version.getVersion());
	}

	@Test
	public void platformLooksUpBytesAndExactNames() {
		assertEquals(Platform.AND, Platform.fromByte((byte) 3));
		assertNull(Platform.fromByte((byte) 6));
		assertTrue(Platform.contains("WEB"));
		assertFalse(Platform.contains("web"));
	}

	@Test
	public void inputFieldCloneStaysASupplementOfItsSource() {
		InputField field = new InputField("imei2", "8613");
		field.setFrom("imei");
		assertEquals("imei", field.clone().getFrom());
	}
}
