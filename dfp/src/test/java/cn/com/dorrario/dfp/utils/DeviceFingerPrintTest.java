/*
 * Tests DeviceFingerPrint end to end. A fingerprint built by reset is turned into an external code
 * with an RSA private key, and ValidateManager reads it back with the public key. Its inner code
 * is parsed back and checked by CRC. The IP and expiry setters are checked against what their
 * getters return.
 */
package cn.com.dorrario.dfp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.com.dorrario.dfp.validation.ValidateManager;

import java.io.IOException;
import java.security.KeyPair;
import java.util.Date;

import org.junit.Test;

public class DeviceFingerPrintTest {

	@Test
	public void externalCodeParsesBackWithThePublicKey() throws Exception {
		// A fresh 1024-bit pair is made on each run, so no key is stored in the test and the codes
		// differ from run to run.
		KeyPair pair = SecurityUtils.generateRSAKeyPair(1024);
		DeviceFingerPrint dfp = new DeviceFingerPrint().reset(Platform.AND, new Version("2.3.4"));
		dfp.setExpireTime(new Date(System.currentTimeMillis() + 3600000L));
		dfp.setIp("192.0.2.7");
		dfp.setVm((byte) 1);
		// The private key goes through its Base64 string form, the same form the public key takes
		// when the code is read back.
		String external = dfp.getExternalCode(SecurityUtils.getPriKey(SecurityUtils.getBase64Key(pair.getPrivate())));

		DeviceFingerPrint back = ValidateManager.decryptDFPInfo(external, SecurityUtils.getBase64Key(pair.getPublic()));
		assertEquals(dfp.getInnerCode(), back.getInnerCode());
		assertEquals(Platform.AND, back.getPlatform());
		assertEquals("2.3.4", back.getVersion().getVersion());
		assertEquals("192.0.2.7", back.getIp());
		// isVm gives a number, so the assertion compares it with 1 rather than with true.
		assertEquals(1, back.isVm());
		assertTrue(back.isValid());

		String otherKey = SecurityUtils.getBase64Key(SecurityUtils.generateRSAKeyPair(1024).getPublic());
		// A public key from a different pair must fail to read the code, and it fails with
		// IOException.
		assertThrows(IOException.class, () -> ValidateManager.decryptDFPInfo(external, otherKey));
	}

	@Test
	public void innerCodeRoundTripsAndItsCrcCatchesAChange() {
		String inner = new DeviceFingerPrint().reset(Platform.IOS, new Version("1.0.2")).getInnerCode();
		DeviceFingerPrint parsed = DeviceFingerPrint.parseInnerCode(inner);
		assertEquals(inner, parsed.getInnerCode());
		assertEquals(Platform.IOS, parsed.getPlatform());
		assertTrue(parsed.isInnerValid());

		// Picks a letter unlike the one at index 5, so the tampered code differs from the original
		// in exactly one character.
		char changed = inner.charAt(5) == 'A' ? 'B' : 'A';
		String tampered = inner.substring(0, 5) + changed + inner.substring(6);
		// Parsing the tampered code still returns an object; only isInnerValid reports the
		// mismatch.
		assertFalse(DeviceFingerPrint.parseInnerCode(tampered).isInnerValid());
	}

	@Test
	public void ipv6AddressComesBackAsItsAddress() throws Exception {
		DeviceFingerPrint dfp = new DeviceFingerPrint().reset(Platform.AND, null);
		dfp.setIp("::1");
		// "::1" comes back expanded, with every group written out.
		assertEquals("0:0:0:0:0:0:0:1", dfp.getIp());
	}

	@Test
	public void expiresOnceItsTimeHasPassed() {
		DeviceFingerPrint dfp = new DeviceFingerPrint().reset(Platform.WEB, null);
		// A fingerprint just after reset is not yet expired.
		assertFalse(dfp.isExpire());
		dfp.setExpireTime(new Date(System.currentTimeMillis() - 1000L));
		assertTrue(dfp.isExpire());
		dfp.setExpireTime(new Date(System.currentTimeMillis() + 60000L));
		assertFalse(dfp.isExpire());
	}
}
