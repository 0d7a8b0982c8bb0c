package cn.com.dorrario.dfp.android.common;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    private static String SECRET_TEXT = "SECRET_TEXT_PLACEHOLDER";

    // 32 hex characters of the AES key (placeholder)
    public static byte keyHex[] = {
            '0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0',
            '0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0'};

    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9' , 'a', 'b', 'c', 'd', 'e', 'f'};


    private final static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    private static Map alphabetIndex = new HashMap(ALPHABET.length);

    static {
        int i = 0;
        for (char c : ALPHABET) {
            alphabetIndex.put(c, i++);
        }
    }


    public static String decrypt(String hex){
        try {
            // 从原始密钥数据创建一个Key
            byte[] enCodeFormat = deriveKey(SECRET_TEXT.getBytes());
            byte[] bytesrc = hexToBytes(hex);

            byte[] result  = aesDecrypt(enCodeFormat, bytesrc);
            String value = new String(result);

            if(value.equals("")) {
                return null;

            }else{
                byte[] base64Decode = Base64.decode(value.getBytes(), Base64.DEFAULT);
                return new String(base64Decode);
            }

        }catch (Exception ex) {
            return null;
        }

    }


    public static String  hmacSha1(byte[] encode) throws Exception {
        String SALT = "HMAC_KEY_PLACEHOLDER" ;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SALT.getBytes(),mac.getAlgorithm()));
        byte[] digest = mac.doFinal(encode);
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }


    private static byte[] aesDecrypt(byte[] key, byte[] encrypted) throws Exception {
        // 还原密钥
        Key k = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(new byte[cipher.getBlockSize()]));

        return cipher.doFinal(encrypted);
    }


    public static String encrypt(String key, String value) {

        byte[] strs = null;
        try {
            // 从原始密钥数据创建一个Key
            byte[] enCodeFormat = deriveKey(key.getBytes());

            strs = aesEncrypt(enCodeFormat, value.getBytes());

        } catch (Exception ex) {
        }

        if(strs != null){
            return toHex(strs);

        }else{
            return null;
        }
    }

    public static String encryptBytes(byte[] bytes) {
        String result = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return encrypt(SECRET_TEXT, result);
    }


    private static byte[] aesEncrypt(byte[] key, byte[] cleartext) throws Exception {
        // 还原密钥
        Key k = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(new byte[cipher.getBlockSize()]));

        return cipher.doFinal(cleartext);
    }


    private static String toHex(byte[] bytes) {

        if (bytes == null)
            return "";
        StringBuffer sb = new StringBuffer(2*bytes.length);

        for (int i = 0; i < bytes.length; i++) {

            appendHexByte(sb, bytes[i]);
        }

        return sb.toString();
    }


    private static void appendHexByte(StringBuffer buf, byte b) {
        String HEX_CHARS = "0123456789ABCDEF";

        buf.append((HEX_CHARS.charAt((b >> 4) & 0xf))).append(

                HEX_CHARS.charAt(b & 0xf));

    }


    private static byte[] deriveKey(byte[] password)
            throws Exception {

        // 传入的字节不参与运算, 密钥固定取自keyHex
        String des = new String(keyHex, 0, 32);
        return hexToBytes(des);

    }

    private static byte[] hexToBytes(String hex) {

        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {

            result[i] = Integer.valueOf(hex.substring(2 * i, (2 * i + 2)), 16).byteValue();
        }

        return result;
    }

    //MD5加密
    public static String md5Hex(String plainText) {
        if(plainText == null || plainText.equalsIgnoreCase(""))
            return "";
        try {
            // 创建具有指定算法名称的信息摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 重置摘要
            md.reset();
            //使用指定的 byte 数组更新摘要。
            md.update(plainText.getBytes("utf-8"));
            //通过执行诸如填充之类的最终操作完成哈希计算
            byte[] digest = md.digest();
            // 16位md5
            return toShortHex(digest);
        } catch (Exception e) {
            return "";
        }
    }

    private static String toShortHex(byte[] data) {
        final int l = data.length;
        final StringBuilder out = new StringBuilder(l << 1);
        for (int i = 0; i < l; i++) {
            out.append(HEX_DIGITS[((data[i]) >> 4) & 0xf]);
            out.append(HEX_DIGITS[(data[i] & 0xf)]);
        }
        String result = out.toString();
        // 取前16位十六进制
        return result.substring(0,16);
    }

    //MD5加密
    private static byte[] md5Bytes(String plainText) {
        if(plainText == null || plainText.equalsIgnoreCase(""))
            return null;
        try {
            // 创建具有指定算法名称的信息摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            //使用指定的 byte 数组更新摘要。
            md.update(plainText.getBytes("utf-8"));
            //通过执行诸如填充之类的最终操作完成哈希计算
            byte[] digest = md.digest();
            // 16位byte数组
            return digest;
        } catch (Exception e) {
            return null;
        }
    }

    //SHA-256
    private static byte[] sha256(byte[] bytes) {
        try{
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            md.update(bytes);
            return md.digest();
        }catch (NoSuchAlgorithmException e){
            Logger.error("SHA256Hex Generate Error : NoSuchAlgorithm");
            return null;
        }catch(Exception e){
            Logger.error("SHA256Hex Generate Error : " + e.getMessage());
            return null;
        }
    }

    static final int bitsPerChar = 31 - Integer.numberOfLeadingZeros(ALPHABET.length);

    public static String encodeBits(byte[] bytes) {
        if(bytes == null || bytes.length == 0)
            return null;
        if (bitsPerChar > Byte.SIZE) {
            throw new RuntimeException("power over 8");
        }

        final StringBuilder sb = new StringBuilder();
        int src = 0;
        int remain = 0;
        for (byte b : bytes) {
            //高位补零
            src = (src << 8) + (b << 24 >>> 24);
            remain += 8;
            src = (src << (Integer.SIZE - remain)) >>> (Integer.SIZE - remain);
            do {
                int index = (src >>> (remain - bitsPerChar));
                sb.append(ALPHABET[index]);
                remain -= bitsPerChar;
                src = (remain == 0) ? 0 : (src << (Integer.SIZE - remain)) >>> (Integer.SIZE - remain);
            } while (remain >= bitsPerChar);
        }
        if (remain > 0) {
            int index = (src << (bitsPerChar - remain));
            sb.append(ALPHABET[index]);
        }

        final String result = sb.toString();
        return result;
    }

    public static String encodeHash(String plainText) {
        final byte[] md5Temp = md5Bytes(plainText);
        final byte[] sha256Temp = sha256(md5Temp);
        return encodeBits(sha256Temp);
    }


}
