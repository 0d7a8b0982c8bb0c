/*
 * Provides random bytes, a padding-free text encoding over the 64-character alphabet below, and
 * RSA key generation with Base64 key strings. The custom encoder packs bits most significant first
 * into 6-bit alphabet indices, and the decoder reverses this through CHAR_MAP, which the static
 * block fills at class load. Key strings use standard Base64 and are read back by getPubKey and
 * getPriKey; they cannot be decoded with base64Decode, whose alphabet differs.
 */
package cn.com.dorrario.dfp.utils;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * 安全功能集合
 */
public final class SecurityUtils {
	/**
	 * 可见字符 共64个
	 */
	private static final char[] VISIBLE_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"
			.toCharArray();
	private static Map<Character, Integer> CHAR_MAP = new HashMap<Character, Integer>(VISIBLE_CHARACTERS.length);
	/***
	 * 可见字符个数和如该表达式 VISIBLE_CHARACTERS.length = 2^power
	 */
	public static final int power = 31 - Integer.numberOfLeadingZeros(VISIBLE_CHARACTERS.length);
	static {
		// Each character maps to its position, so 'A' maps to 0 and '_' maps to 63.
		int i = 0;
		for (char c : VISIBLE_CHARACTERS) {
			CHAR_MAP.put(c, i++);
		}
	}
	/**
	 * 生成随机字节
	 * @param count 字节长度
	 * @return 生成的字节
	 */
	public static byte[] generateRandomBytes(int count) {
		// A count of zero or less yields null, not an empty array.
		if (count <= 0) {
			return null;
		}
		byte[] b = new byte[count];
		new SecureRandom().nextBytes(b);
		return b;
	}

	/**
	 * 字节数组生成可见的字符串
	 * @param bytes
	 *            字节数组
	 * @return 可见的字符串
	 */
	public static String base64Encode(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		// With 64 characters power is 6, so this guard does not fire.
		if (power > 8) {
			throw new RuntimeException("power over 8");
		}
		StringBuilder sb = new StringBuilder();
		int remainValue = 0;
		int remainBits = 0;
		for (byte b : bytes) {
			// Shifting left 24 then right 24 unsigned turns a signed byte into 0–255, so -1
			// becomes 255.
			remainValue = (remainValue << 8) + (b << 24 >>> 24);
			remainBits += 8;
			// Keeps only the remainBits low bits, which are the ones not yet emitted.
			remainValue = remainValue << (32 - remainBits) >>> (32 - remainBits);
			while (true) {
				// The top power bits of the buffer form the next index; for byte 0xFF, 255>>>2
				// gives 63, '_', and leaves 2 bits of value 3.
				int index = (remainValue >>> (remainBits - power));
				sb.append(VISIBLE_CHARACTERS[index]);
				remainBits = remainBits - power;
				remainValue = remainBits == 0 ? 0 : (remainValue << (32 - remainBits) >>> (32 - remainBits));
				if (remainBits < power) {
					break;
				}
			}
		}
		// Leftover bits are padded with zeros on the right: 3<<4 is 48, 'w', so byte 0xFF encodes
		// as "_w".
		if (remainBits > 0) {
			int index = remainValue << (power - remainBits);
			sb.append(VISIBLE_CHARACTERS[index]);
		}
		return sb.toString();
	}

	/**
	 * 可见的字符串解析成字节组
	 * @param s
	 * @return 字节组
	 */
	public static byte[] base64Decode(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		if (power > 8) {
			throw new RuntimeException("power over 8");
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int contactBits = 0;
		int contactValue = 0;
		for (char c : s.toCharArray()) {
			// A character outside the alphabet gets null from the map, and unboxing it throws
			// NullPointerException.
			int index = CHAR_MAP.get(c);
			contactValue = (contactValue << power) + index;
			contactBits = contactBits + power;
			if (contactBits >= 8) {
				// Writes the top 8 buffered bits; for "_w", 63<<6+48 is 4080, and 4080>>4 gives
				// 255, while the 4 zero padding bits are dropped.
				bos.write(contactValue << (32 - contactBits) >>> 24);
				contactBits = contactBits - 8;
				contactValue = contactBits == 0 ? 0 : (contactValue << 32 - contactBits >>> (32 - contactBits));
			}
		}
		return bos.toByteArray();
	}
	/**
	 * 生成RSA密钥对
	 * @return
	 */
	public static KeyPair generateRSAKeyPair(int keyLength) throws NoSuchAlgorithmException {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");// 密钥算法
		// With zero or a negative length, the provider's default key size is used.
		if (keyLength > 0) {
			kpg.initialize(keyLength);
		}
		return kpg.generateKeyPair();
	}
	/**
	 * 私钥、公钥生成base64字符串(密钥编码的标准Base64,供getPubKey/getPriKey读回)
	 * @param key
	 * @return
	 */
	public static String getBase64Key(Key key){
		// The encoded form is X.509 for a public key and PKCS#8 for a private key.
		return Base64.encodeBase64String(key.getEncoded());
	}
	/**
	 * 获取公钥
	 * @param key
	 * @return
	 */
	public static PublicKey getPubKey(String key) throws InvalidKeySpecException, NoSuchAlgorithmException{
		X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(Base64.decodeBase64(key));
		return KeyFactory.getInstance("RSA").generatePublic(pubSpec);
	}
	/**
	 * 获取私钥
	 * @param key
	 * @return
	 */
	public static PrivateKey getPriKey(String key) throws InvalidKeySpecException, NoSuchAlgorithmException{
		PKCS8EncodedKeySpec priSpec = new PKCS8EncodedKeySpec(Base64.decodeBase64(key));
		return  KeyFactory.getInstance("RSA").generatePrivate(priSpec);
	}
}
