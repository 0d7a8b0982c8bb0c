/*
 * Exercises ValidateManager.decryptDFPInfo with outer codes built here: a body is signed with
 * DfpUtils.encryptOrigin, a parity character from DfpUtils.createParityCode is appended, and the
 * result is shuffled. The JSON answer is then read field by field. Codes of 32, 64 and 128
 * characters take different paths. The tests check the error codes for null, empty, wrong-length,
 * bad-parity, bad-signature and expired input. A separate class loader reloads ValidateManager
 * with other settings files to show how they change the answers.
 */
package cn.com.dorrario.dfp.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.dorrario.dfp.utils.DfpUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ValidateManagerTest {
	static final String DID = "0123456789abcdef0123456789abcdef";
	static final String SPEC_DID = "ffffffffffffffffffffffffffffffff";

	/** Shuffles an inner code the way DfpUtils.deShC reads it back. */
	static String shuffle(String inner) {
		// Interleaves the first and second halves character by character, then moves the first 32
		// characters of the result to the end. For a 64-character input the output starts with the
		// characters at 16, 48, 17 and 49. With an odd length the last character is dropped, and
		// input under 32 characters throws.
		int half = inner.length() / 2;
		StringBuilder origin = new StringBuilder();
		for (int i = 0; i < half; i++) {
			origin.append(inner.charAt(i)).append(inner.charAt(i + half));
		}
		return origin.substring(32) + origin.substring(0, 32);
	}

	static String withParity(String signed) {
		return signed + DfpUtils.createParityCode(signed);
	}

	static String sign(String body) {
		return body + DfpUtils.encryptOrigin(body, "SIGNATURE_KEY_PLACEHOLDER");
	}

	static String code64(String did, long expireMs) {
		// The parity is computed over the signed string, and shuffling comes last, in that order.
		return shuffle(withParity(sign(did + "11" + expireMs)));
	}

	static String body128(long expireMs) {
		// The values are chosen so that each field can be checked. "c0a80001" comes back as ip
		// 192.168.0.1. "00000001", "0000abcd" and "0000000000001234" come back as baseInfo
		// "1.43981.4660", since 0xabcd is 43981 and 0x1234 is 4660.
		return DID + expireMs + "1ff" + "123" + "5" + "1" + "13800138000" + "c0a80001"
				+ "00000001" + "0000abcd" + "0000000000001234" + "rnd4567";
	}

	static long inAnHour() {
		return System.currentTimeMillis() + 3600000L;
	}

	static String field(String json, String name) {
		// The offset name.length()+4 skips the two quotes around the name, the colon and the
		// value's opening quote; for "ip" that is 6. Only string values with no space after the
		// colon are found.
		int start = json.indexOf("\"" + name + "\":\"") + name.length() + 4;
		return json.substring(start, json.indexOf('"', start));
	}

	@Test
	public void codeOf32IsTheDeviceId() throws Exception {
		// A 32-character code is taken as the device id as it stands.
		String json = ValidateManager.decryptDFPInfo(DID);
		assertEquals(DID, field(json, "deviceId"));
		assertEquals("0", field(json, "errCode"));
	}

	@Test
	public void quotesFromTheClientAreEscapedInTheJson() throws Exception {
		// A quote and comma plus 30 characters is still 32 long, so it is taken as a device id,
		// and its quote must come out escaped.
		String json = ValidateManager.decryptDFPInfo("\"," + DID.substring(2));
		assertTrue(json, json.startsWith("{\"deviceId\":\"\\\","));
		// A 4-character code fits no known length, so it is echoed back as outerCode, with its
		// quote and backslash escaped.
		json = ValidateManager.decryptDFPInfo("a\"b\\");
		assertTrue(json, json.startsWith("{\"outerCode\":\"a\\\"b\\\\\","));
	}

	@Test
	public void oldCodeOf64IsCheckedByLuhn() throws Exception {
		// Sixty-four characters with no signature and no shuffle: the device id, a 13-digit expiry
		// in milliseconds, two characters, 16 more characters, then parity.
		String code = withParity(DID + "1987654321098" + "61" + "0123456789abcdef");
		String json = ValidateManager.decryptDFPInfo(code);
		assertEquals(DID, field(json, "deviceId"));
		assertEquals("1987654321098", field(json, "expireTime"));
		assertEquals("0", field(json, "errCode"));

		// The last character becomes '0', or '1' if it was '0', so it always differs from the real
		// parity.
		String wrongParity = code.substring(0, 63) + (code.endsWith("0") ? "1" : "0");
		assertEquals("4", field(ValidateManager.decryptDFPInfo(wrongParity), "errCode"));
		// Only the two characters after the expiry change, and the answer is error 9.
		json = ValidateManager.decryptDFPInfo(withParity(DID + "1987654321098" + "62" + "0123456789abcdef"));
		assertEquals("9", field(json, "errCode"));
		// An expiry already past gives error 7.
		json = ValidateManager.decryptDFPInfo(withParity(DID + "1234567890123" + "55" + "0123456789abcdef"));
		assertEquals("7", field(json, "errCode"));
	}

	@Test
	public void newCodeOf64GivesDeviceIdSimulatorAndExpiry() throws Exception {
		long expire = inAnHour();
		String json = ValidateManager.decryptDFPInfo(code64(DID, expire));
		assertEquals(DID, field(json, "deviceId"));
		assertEquals("1", field(json, "isSimulator"));
		// New 64-character codes report expireTime in seconds, while the old code reports the
		// milliseconds as given.
		assertEquals(String.valueOf(expire / 1000), field(json, "expireTime"));
		assertEquals("0", field(json, "errCode"));

		json = ValidateManager.decryptDFPInfo(code64(DID, System.currentTimeMillis() - 60000L));
		assertEquals("7", field(json, "errCode"));
		assertEquals(ValidateManager.errMap.get(7), field(json, "errMessage"));
	}

	@Test
	public void codeOf128GivesAllItsFields() throws Exception {
		String json = ValidateManager.decryptDFPInfo(shuffle(withParity(sign(body128(inAnHour())))));
		assertEquals("0", field(json, "errCode"));
		assertEquals(DID, field(json, "deviceId"));
		assertEquals("1.2.3", field(json, "version"));
		assertEquals("1", field(json, "isSimulator"));
		assertEquals("0", field(json, "isRoot"));
		assertEquals("1", field(json, "isVpn"));
		assertEquals("0", field(json, "isProxy"));
		assertEquals("1", field(json, "platForm"));
		assertEquals("13800138000", field(json, "phoneNum"));
		assertEquals("192.168.0.1", field(json, "ip"));
		assertEquals("1.43981.4660", field(json, "baseInfo"));
	}

	@Test
	public void codesThatFailTheirChecksGiveTheirErrors() throws Exception {
		// Null, empty and a 33-character code give errors 1, 2 and 3.
		assertEquals("1", field(ValidateManager.decryptDFPInfo(null), "errCode"));
		assertEquals("2", field(ValidateManager.decryptDFPInfo(""), "errCode"));
		assertEquals("3", field(ValidateManager.decryptDFPInfo(DID + "0"), "errCode"));

		String signed = sign(body128(inAnHour()));
		String wrongParity = signed + (DfpUtils.createParityCode(signed).equals("0") ? "1" : "0");
		assertEquals("4", field(ValidateManager.decryptDFPInfo(shuffle(wrongParity)), "errCode"));

		// DID starts with '0', so "1" changes the body. The parity is recomputed over the changed
		// text, so only the signature check can fail, giving error 8.
		String tampered = "1" + signed.substring(1);
		assertEquals("8", field(ValidateManager.decryptDFPInfo(shuffle(withParity(tampered))), "errCode"));
		assertEquals(ValidateManager.errMap.get(8),
				field(ValidateManager.decryptDFPInfo(shuffle(withParity(tampered))), "errMessage"));
	}

	/** Loads ValidateManager anew with the verification.properties of one folder under settings/. */
	static String decryptWithSettings(String folder, String outerCode) throws Exception {
		URL classes = ValidateManager.class.getProtectionDomain().getCodeSource().getLocation();
		URL settings = ValidateManagerTest.class.getResource("/settings/" + folder + "/");
		// The settings folder comes first, so its verification.properties is found before any
		// other. The platform class loader as parent cannot see the already loaded
		// ValidateManager, so a fresh copy is loaded and initialized.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {settings, classes},
				ClassLoader.getPlatformClassLoader())) {
			Class<?> manager = Class.forName(ValidateManager.class.getName(), true, loader);
			// Called by reflection because the reloaded class is a different Class from the one
			// this test compiled against.
			return (String) manager.getMethod("decryptDFPInfo", String.class).invoke(null, outerCode);
		}
	}

	@Test
	public void settingsChangeTheAnswers() throws Exception {
		// With "delayed" settings, a 32-character code gives error 3 instead of the device id. A
		// code expired 50 seconds ago still passes, and SPEC_DID gives deviceId "null" with error
		// 2.
		assertEquals("3", field(decryptWithSettings("delayed", DID), "errCode"));
		String late = code64(DID, System.currentTimeMillis() - 50000L);
		assertEquals("0", field(decryptWithSettings("delayed", late), "errCode"));
		String named = decryptWithSettings("delayed", code64(SPEC_DID, inAnHour()));
		assertEquals("null", field(named, "deviceId"));
		assertEquals("2", field(named, "errCode"));

		String old = code64(DID, System.currentTimeMillis() - 86400000L);
		// With "unverified" settings, a day-old code passes and SPEC_DID yields a deviceId
		// starting with "bsdfp". A 128-character code gives error 3.
		assertEquals("0", field(decryptWithSettings("unverified", old), "errCode"));
		assertTrue(field(decryptWithSettings("unverified", code64(SPEC_DID, inAnHour())), "deviceId")
				.startsWith("bsdfp"));
		String code128 = shuffle(withParity(sign(body128(inAnHour()))));
		assertEquals("3", field(decryptWithSettings("unverified", code128), "errCode"));
	}

	@Test
	public void mainPrintsTheJsonAnswer() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush and UTF-8 make sure everything main prints is in the buffer when it is read.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			ValidateManager.main(new String[0]);
		} finally {
			// Restored in finally so that later tests still print to the console even if main
			// throws.
			System.setOut(out);
		}
		String json = printed.toString(StandardCharsets.UTF_8).trim();
		assertTrue(json.startsWith("{") && json.endsWith("}"));
		// With no arguments, main answers with error 4.
		assertEquals("4", field(json, "errCode"));
	}
}
