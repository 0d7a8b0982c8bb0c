/*
 * Builds, serialises and checks a device fingerprint. Its core is 20 bytes whose first two carry
 * platform and version nibbles, guarded by a CRC32 of all 20. The inner code is those 20 bytes
 * plus the CRC, big-endian, in Base64. The external code packs 51 plaintext bytes, appends their
 * SHA-256, and encrypts the 83 bytes with an RSA private key; parseExternalCode reverses this with
 * the public key and keeps the digest. isValid combines the CRC check, the expiry and, when a
 * digest is held, a digest comparison. reset and isInnerValid both reset and refill the one crc32
 * field, so calls on one instance must not overlap.
 */
package cn.com.dorrario.dfp.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 设备指纹类.
 * <p>
 * 内部码(Base64编码): 随机字节(20) + CRC32(4).
 * 随机字节的第0字节高4位为平台,低4位为主版本号;第1字节高4位为特性版本号,低4位为修正版本号.
 * </p>
 * <p>
 * 外部码: 明文51字节 [随机字节(20) + CRC32(4) + 过期时间(8) + 可能性(2) + IP(16) + 是否虚拟设备(1)]
 * 后附加该明文的SHA-256摘要,整体使用RSA私钥加密后进行Base64编码.
 * </p>
 */
public class DeviceFingerPrint {
    /**
     * 内部机器码长度.
     */
    public static final int EFFECTIVE_CODE_SIZE = 20;

    /**
     * 随机字节部分.
     */
    private byte[] randomBytes;
    /**
     * 校验码.
     */
    private int crc32Code;
    /**
     * 可能性.
     */
    private short possibility = 0x0;
    /**
     * 过期时间.
     */
    private Date expireTime;
    /**
     * IP地址字节.
     * 以点分形式设置时为四个字节外加12个0值的字节
     */
    private byte[] ip;

    /**
     * 是否是虚拟设备.
     */
    private byte vm;
    /**
     * 外部码中携带的SHA-256摘要.
     */
    private byte[] sha256Code;

    /**
     * 获得内部码.
     *
     * @return 使用Base64编码的内部码,未设置时为null
     */
    public String getInnerCode() {
        // Null until reset, setInnerCode with at least 24 bytes, setCustBytes with at least 20, or
        // parseExternalCode fills it.
        if (randomBytes == null) {//未设置或无法解析内部码时返回null
            return null;
        }
        // copyOf pads to 24 with zeros, then bytes 20-23 take the CRC high byte first; for
        // example, 0x1A2B3C4D becomes 1A 2B 3C 4D.
        byte[] innerCode = Arrays.copyOf(randomBytes, 24);
        innerCode[20] = (byte) (crc32Code >>> 24 & 0xFF);
        innerCode[21] = (byte) (crc32Code >>> 16 & 0xFF);
        innerCode[22] = (byte) (crc32Code >>> 8 & 0xFF);
        innerCode[23] = (byte) (crc32Code & 0xFF);
        // 24 bytes encode to exactly 32 Base64 characters with no padding.
        return SecurityUtils.base64Encode(innerCode);
    }

    /**
     * 获得外部码.
     *
     * @param key RSA私钥
     * @return 外部码
     * @throws NoSuchAlgorithmException  如果Key没有找到对应的算法,抛出这个异常
     * @throws NoSuchPaddingException    同上
     * @throws InvalidKeyException       同上
     * @throws IllegalBlockSizeException RSA加密碰到非法分组长度抛出这个异常
     * @throws BadPaddingException       错误的填充异常
     */
    public String getExternalCode(PrivateKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // 51 bytes: random 0-19, CRC 20-23, expiry 24-31, possibility 32-33, IP 34-49, VM flag 50.
        byte[] reals = generateRealBytes();
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // Kept on the instance, so a later isValid here compares against this digest.
        this.sha256Code = md.digest(reals);
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        //前51字节明文后附加其SHA-256摘要
        byte[] results = new byte[reals.length + sha256Code.length];
        System.arraycopy(reals, 0, results, 0, reals.length);
        System.arraycopy(sha256Code, 0, results, reals.length, sha256Code.length);
        // One doFinal call, so the RSA key must hold the whole 83-byte message in one block.
        return SecurityUtils.base64Encode(cipher.doFinal(results));
    }

    /**
     * 生成需要加密的明文部分.
     * 该部分为前51位长度,格式如下:
     * EFFECTIVE_CODE_SIZE字节的内部码 +
     * 4位CRC32码 + 8位过期时间 + 2位可能性 + 16个字节的IP地址 + 1位是否虚拟设备
     *
     * @return 加密的明文部分
     */
    private byte[] generateRealBytes() {
        // Pads the 20 random bytes to 51 with zeros, so a null IP leaves bytes 34-49 zero.
        byte[] reals = Arrays.copyOf(randomBytes, 51);
        reals[20] = (byte) (this.crc32Code >>> 24 & 0xFF);
        reals[21] = (byte) (this.crc32Code >>> 16 & 0xFF);
        reals[22] = (byte) (this.crc32Code >>> 8 & 0xFF);
        reals[23] = (byte) (this.crc32Code & 0xFF);
        // A null expiry is written as 0, which parseExternalCode reads back as no expiry.
        long expTime = this.expireTime == null ? 0L : this.expireTime.getTime();
        reals[24] = (byte) ((expTime >>> 56) & 0xFF);
        reals[25] = (byte) ((expTime >>> 48) & 0xFF);
        reals[26] = (byte) ((expTime >>> 40) & 0xFF);
        reals[27] = (byte) ((expTime >>> 32) & 0xFF);
        reals[28] = (byte) ((expTime >>> 24) & 0xFF);
        reals[29] = (byte) ((expTime >>> 16) & 0xFF);
        reals[30] = (byte) ((expTime >>> 8) & 0xFF);
        reals[31] = (byte) (expTime & 0xFF);
        // Possibility goes high byte first, e.g. 0x0102 as 01 02.
        reals[32] = (byte) (this.possibility >>> 8 & 0xFF);
        reals[33] = (byte) (this.possibility & 0xFF);
        if (this.ip != null) {
            // A 16-byte address fills 34-49 and stops short of the VM byte at 50. A 4-byte address
            // from a name lookup fills only 34-37.
            System.arraycopy(this.ip, 0, reals, 34, this.ip.length);
        }
        reals[reals.length - 1] = this.vm;
        return reals;
    }

    /**
     * 内部代码CRC32.
     */
    private CRC32 crc32 = new CRC32();

    /**
     * App端指纹转换为实体类型的指纹.
     *
     * @param innerCode BASE64编码的指纹码
     */
    public void setInnerCode(String innerCode) {
        // Input shorter than 24 bytes leaves every field unchanged, and bytes past 24 are ignored.
        byte[] bytes = SecurityUtils.base64Decode(innerCode);
        if (bytes.length >= 24) {
            this.randomBytes = Arrays.copyOf(bytes, EFFECTIVE_CODE_SIZE);
            // Rebuilds the CRC big-endian. Each shifted byte occupies its own bits, so + acts like
            // |, and a top byte of 0x80 or more gives a negative int, matching the (int) cast used
            // when computing.
            this.crc32Code = ((bytes[20] & 0xFF) << 24) +
                    ((bytes[21] & 0xFF) << 16) +
                    ((bytes[22] & 0xFF) << 8) +
                    ((bytes[23] & 0xFF));
        }
    }

    /**
     * 将自定义的信息设置到随机字节中.
     *
     * @param custBytes 自定义的随机字节数据
     * @return 该实体类的引用
     */
    public DeviceFingerPrint setCustBytes(byte[] custBytes) {
        // Null or fewer than 20 bytes is ignored. The CRC is not recomputed here, so isInnerValid
        // fails until reset, which keeps bytes 2-19 and rewrites only the first two.
        if (custBytes != null && custBytes.length >= EFFECTIVE_CODE_SIZE) {
            this.randomBytes = Arrays.copyOfRange(custBytes, 0, EFFECTIVE_CODE_SIZE);
        }
        return this;
    }

    /**
     * Any address whose bytes after the fourth are all zero is printed in dotted form; the callers
     * check that ip is non-null first.
     */
    private boolean isIpv4() {
        for (int i = 4; i < ip.length; i++) {
            if (ip[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取IP地址字符串.
     *
     * @return IP地址
     * @throws UnknownHostException 地址长度非法时抛出
     */
    public String getIp() throws UnknownHostException {
        String retIp = "";
        if (ip == null) {//未设置IP时返回空串
            return retIp;
        }
        if (isIpv4()) {//第4字节之后全为0时按点分形式输出前四个字节
            // 0xFF & prints each byte unsigned; for example, C0 A8 01 0A followed by zeros gives
            // 192.168.1.10.
            retIp += (0xFF & ip[0]);
            retIp += "." + (0xFF & ip[1]);
            retIp += "." + (0xFF & ip[2]);
            retIp += "." + (0xFF & ip[3]);
        } else {
            // getByAddress does no lookup and accepts 4 or 16 bytes, throwing UnknownHostException
            // otherwise.
            InetAddress ia = InetAddress.getByAddress(ip);
            retIp = ia.getHostAddress();
        }
        return retIp;
    }

    /**
     * 设置IP地址.
     *
     * @param sip IP地址字符串
     * @throws UnknownHostException 无法解析时抛出
     */
    public void setIp(String sip) throws UnknownHostException {
        // The first four dot-separated parts become bytes; the (byte) cast keeps the low 8 bits,
        // so 192 is stored as -64 and printed back as 192. Parts past the fourth are ignored.
        if (sip.contains(".")) {
            String[] ip_pis = sip.split("\\.");
            ip = new byte[16];//其余12个字节为0
            ip[0] = (byte) Integer.parseInt(ip_pis[0]);
            ip[1] = (byte) Integer.parseInt(ip_pis[1]);
            ip[2] = (byte) Integer.parseInt(ip_pis[2]);
            ip[3] = (byte) Integer.parseInt(ip_pis[3]);
        } else {
            // Strings without a dot go through getByName, which may resolve a host name and
            // returns 4 or 16 bytes.
            InetAddress iip = InetAddress.getByName(sip);
            byte[] bytes = iip.getAddress();
            // An empty result leaves the previous address in place.
            if (bytes.length != 0) this.ip = bytes;
        }
    }

    /**
     * 是否是虚拟设备.
     *
     * @return 虚拟设备标志
     */
    public byte isVm() {
        return vm;
    }

    /**
     * 设置虚拟设备标志.
     *
     * @param vm 虚拟设备标志
     */
    public void setVm(byte vm) {
        this.vm = vm;
    }

    /**
     * 获取可能性.
     *
     * @return 可能性
     */
    public short getPossibility() {
        return possibility;
    }

    /**
     * 设置可能性.
     *
     * @param possibility 可能性
     */
    public void setPossibility(short possibility) {
        this.possibility = possibility;
    }

    /**
     * 获取过期时间.
     *
     * @return 过期时间
     */
    public Date getExpireTime() {
        return expireTime;
    }

    /**
     * 设置过期时间.
     *
     * @param expireTime 过期时间
     */
    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * 默认构造方法.
     */
    public DeviceFingerPrint() {
    }

    /**
     * 构造方法.
     *
     * @param innerCode 内部机器码
     */
    public DeviceFingerPrint(String innerCode) {
        // Defaults to the maximum possibility and no expiry.
        this(innerCode, InputField.MAX_POSSBILITY, null);
    }

    /**
     * 构造方法.
     *
     * @param innerCode   内部机器码
     * @param possibility 此设备异常的可能性
     */
    public DeviceFingerPrint(String innerCode, short possibility) {
        this(innerCode, possibility, null);
    }

    /**
     * 构造方法.
     *
     * @param innerCode 内部机器码
     * @param expTime   过期时间
     */
    public DeviceFingerPrint(String innerCode, Date expTime) {
        this(innerCode, InputField.MAX_POSSBILITY, expTime);
    }

    /**
     * 构造方法.
     *
     * @param innerCode   内部机器码
     * @param possibility 此设备异常的可能性
     * @param expTime     过期时间
     */
    public DeviceFingerPrint(String innerCode, short possibility, Date expTime) {
        // An unreadable or short inner code leaves randomBytes null, so later getters return null.
        setInnerCode(innerCode);
        setPossibility(possibility);
        setExpireTime(expTime);
    }

    /**
     * 重新生成内部机器码.
     *
     * @param platform 平台
     * @param version  版本
     * @return DeviceFingerPrint
     */
    public DeviceFingerPrint reset(Platform platform, Version version) {
        // Keeps an existing 20-byte body, for example from setCustBytes, and draws fresh random
        // bytes only when there is none.
        if (this.randomBytes == null || this.randomBytes.length != EFFECTIVE_CODE_SIZE) {
            randomBytes = SecurityUtils.generateRandomBytes(EFFECTIVE_CODE_SIZE);
        }
        // The platform value goes in the high nibble, so only its low four bits survive; platform
        // 2 gives 0x20.
        randomBytes[0] = (byte) (platform != null ? (platform.getValue() & 0xFF) << 4 : 0x00);
        randomBytes[1] = 0x00;
        if (version != null) {
            // Major, feature and bug-fix must each fit in four bits to stay in their nibbles. For
            // example, version 4.1.3 with platform 2 gives byte 0 = 0x24 and byte 1 = 0x13.
            randomBytes[0] = (byte) (randomBytes[0] | (version.getMajor() & 0xFF));
            randomBytes[1] =
                    (byte) (((version.getFeature() & 0xFF) << 4) | (version.getBugFix() & 0xFF));
        }
        // The CRC is taken after the header bytes are written, so it covers the final 20 bytes.
        crc32.reset();
        crc32.update(randomBytes);
        // The (int) cast keeps the low 32 bits, the same form setInnerCode builds and isInnerValid
        // compares.
        this.crc32Code = (int) (crc32.getValue() & 0xFFFFFFFF);
        // Every reset puts possibility back to the maximum.
        this.possibility = InputField.MAX_POSSBILITY;
        return this;
    }

    /**
     * 检查内部机器码是否有效.
     *
     * @return true:有效的; false:无效的
     */
    public boolean isInnerValid() {
        if (this.randomBytes == null || this.randomBytes.length != EFFECTIVE_CODE_SIZE) {
            return false;
        }
        crc32.reset();
        crc32.update(randomBytes, 0, EFFECTIVE_CODE_SIZE);
        // Compares as ints, so a CRC above 0x7FFFFFFF matches its negative stored form.
        if ((int) crc32.getValue() == crc32Code) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前设备的系统平台.
     *
     * @return Platform
     */
    public Platform getPlatform() {
        if (this.randomBytes == null || this.randomBytes.length != EFFECTIVE_CODE_SIZE) {
            return null;
        }
        // The high nibble of byte 0, a value from 0 to 15.
        return Platform.fromByte((byte) ((this.randomBytes[0] & 0xF0) >> 4));
    }

    /**
     * 获取创建版本.
     *
     * @return Version
     */
    public Version getVersion() {
        Version version = new Version();
        if (this.randomBytes == null || this.randomBytes.length != EFFECTIVE_CODE_SIZE) {
            return null;
        }
        // Version is decoded from the two header bytes only.
        version.fromBytes(Arrays.copyOf(this.randomBytes, 2));
        return version;
    }

    /**
     * 判断是否是有效的指纹信息.
     *
     * @return true 有效, false:无效
     * @throws NoSuchAlgorithmException 如果没有相应的加密算法抛出异常
     */
    public boolean isValid() throws NoSuchAlgorithmException {
        boolean simpleValid = isInnerValid() && !isExpire();
        if (simpleValid) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] gCode = md.digest(generateRealBytes());
            // Only getExternalCode and parseExternalCode set the digest. An instance built from an
            // inner code is judged on CRC and expiry alone, while a parsed external code must also
            // match a digest recomputed over the same 51-byte layout.
            if (this.sha256Code != null) {
                if (!Arrays.equals(this.sha256Code, gCode)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return simpleValid;
    }


    /**
     * 检查设备指纹是否过期.
     *
     * @return true 已过期 ; false 未过期
     */
    public boolean isExpire() {
        // A null expiry never expires.
        if (this.expireTime != null && new Date().after(this.expireTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 解析内部码.
     *
     * @param innerCode 内部机器码信息
     * @return DeviceFingerPrint
     */
    public static DeviceFingerPrint parseInnerCode(String innerCode) {
        return new DeviceFingerPrint(innerCode);
    }

    /**
     * 解析外部码.
     *
     * @param externalCode 外部码
     * @param key          RSA公钥
     * @return DeviceFingerPrint
     * @throws NoSuchAlgorithmException  如果Key没有找到对应的算法,抛出这个异常
     * @throws NoSuchPaddingException    同上
     * @throws InvalidKeyException       同上
     * @throws IllegalBlockSizeException 同上
     * @throws BadPaddingException       同上
     */
    public static DeviceFingerPrint parseExternalCode(String externalCode, PublicKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // The decrypted block carries the 51-byte layout, then the digest from byte 51 on.
        byte[] bytes = cipher.doFinal(SecurityUtils.base64Decode(externalCode));
        DeviceFingerPrint dfp = new DeviceFingerPrint();
        dfp.randomBytes = Arrays.copyOf(bytes, EFFECTIVE_CODE_SIZE);
        dfp.crc32Code = ((bytes[20] & 0xFF) << 24) +
                ((bytes[21] & 0xFF) << 16) +
                ((bytes[22] & 0xFF) << 8) +
                ((bytes[23] & 0xFF));
        // The top five bytes use 0xFFL, because an int shift of byte 28 by 24 would turn negative
        // for values of 0x80 and up. The lower three bytes fit in a positive int.
        long expTime = ((bytes[24] & 0xFFL) << 56) +
                ((bytes[25] & 0xFFL) << 48) +
                ((bytes[26] & 0xFFL) << 40) +
                ((bytes[27] & 0xFFL) << 32) +
                ((bytes[28] & 0xFFL) << 24) +
                ((bytes[29] & 0xFF) << 16) +
                ((bytes[30] & 0xFF) << 8) +
                ((bytes[31] & 0xFF));
        // Zero or less means no expiry, matching the 0 written for a null expiry.
        if (expTime > 0) {
            dfp.setExpireTime(new Date(expTime));
        }
        dfp.setPossibility((short) (((bytes[32] & 0xFF) << 8) + ((bytes[33] & 0xFF))));
        // After parsing, the IP is always 16 bytes.
        dfp.ip = Arrays.copyOfRange(bytes, 34, 50);
        dfp.vm = bytes[50];
        // Holds whatever follows the 51 bytes, 32 bytes for a code made by getExternalCode.
        dfp.sha256Code = Arrays.copyOfRange(bytes, 51, bytes.length);
        return dfp;
    }

    @Override
    public String toString() {
        // Shows the inner code, which is null if none is set, plus possibility and expiry, but not
        // the IP or the VM flag.
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName())
                .append("{ ")
                .append("innerCode=").append(getInnerCode())
                .append(", possbility=").append(getPossibility())
                .append(", expireTime=").append(getExpireTime())
                .append(" }");
        return sb.toString();
    }
}
