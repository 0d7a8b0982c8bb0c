/*
 * Supplies an identity string and caches it in memory once generated. getIdentity first returns
 * any value already stored under "dextest" in system settings, an external file or the app
 * preferences, decrypted. Otherwise it builds an 18-byte seed from the time, a random nonce, two
 * constants and a device hash. It Base64-encodes the seed and writes the encrypted form back to
 * those stores. The helpers supply the seed's parts: a big-endian int encoder, a
 * String.hashCode-style hash, and a device identifier that falls back to random bytes.
 */
package cn.com.dorrario.dfp.android.client.feature.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import cn.com.dorrario.dfp.android.common.Crypto;
import cn.com.dorrario.dfp.android.client.storage.AbstractStorage;
import cn.com.dorrario.dfp.android.client.storage.DfpStorage;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public class DeviceIdGenerator {

    private String payload = "NcYU4WL8bm6S4wu6yYUjKLy4RRRdJDIhxCBdk3CiNZThTrj1bScVZEeVp9vBiiIsgwDtqZHP8QLoFM6o6MRYjW8QqyrZBI654mqoUk5SOLDyzordzOU5QhYguEJh54q3K1KqMEXpdEQJJjs1Urqjm2s4jgPfCZ4hMuIjAMRrEQluA7FeoqWMJOwghcLcPVleQ8PLzAcaKidyxyxyiNAxIyKRpbZlcDjNCcUvsJYvyzEA9VUIaHkIAJ62lpA4YY6U";
    /**
     * Set only on the generation path. Values found in storage are decrypted and returned on every
     * call without being cached here.
     */
    private String cachedId;

    /**
     * Synchronized, so concurrent first calls cannot each generate and store a different id.
     * Returns null if generation throws.
     */
    public synchronized String getIdentity(Context context) {
        if (cachedId != null) {
            return cachedId;
        }

        // １. 尝试从存储中取出device id
        // 逐级降级，如果能取到，就认为是该设备的有效设备id
        String result = null;
        // settings system
        try {
            // Lookup order is settings, then the file, then the preferences. The first non-empty
            // value wins.
            result = Settings.System.getString(context.getContentResolver(), "dextest");
        } catch (Exception e){
        }

        if (result != null && !result.equals("")) {
            return Crypto.decrypt(result);
        }

        // sdcard
        result = DfpStorage.getInstance().getPrefMode("dextest", context, AbstractStorage.MODE_FILE);
        if (result != null && !result.equals("")) {
            return Crypto.decrypt(result);
        }

        // datastore
        result = DfpStorage.getInstance().getPrefMode("dextest", context, AbstractStorage.MODE_PREFS);
        if (result != null && !result.equals("")) {
            return Crypto.decrypt(result);
        }

        // ２. 如果没有，则生成生成器id
        try {
            byte[] bytes = buildSeedBytes(context);
            // 18 seed bytes encode to 24 Base64 characters with no padding, and NO_WRAP keeps line
            // breaks out of the string.
            cachedId = Base64.encodeToString(bytes, Base64.NO_WRAP);
            Log.d("FFF",cachedId);
            // 入库
            //加密sdk id
            String encrypted = Crypto.encryptBytes(cachedId.getBytes());
            //检查设置值的权限
            int settingsPermission = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SETTINGS);
            // The same encrypted value goes to every store, so any lookup path returns the same
            // id. Settings are written only below API 23 with WRITE_SETTINGS, the file only with
            // WRITE_EXTERNAL_STORAGE, and the preferences always.
            if(cachedId != null && !cachedId.equals("") && settingsPermission == PackageManager.PERMISSION_GRANTED) {
                //仅在 android 6.0 以下写入
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    //settings：写入系统设置
                    Settings.System.putString(context.getContentResolver(), "dextest", encrypted);
                }
            }
            //检查外部存储写入权限
            int storagePermission = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            //sdcard
            if(cachedId != null && !cachedId.equals("") && storagePermission == PackageManager.PERMISSION_GRANTED) {
                DfpStorage.getInstance().putPrefMode("dextest", encrypted, context, AbstractStorage.MODE_FILE);
            }
            //datastore:应用内存储
            DfpStorage.getInstance().putPrefMode("dextest", encrypted, context, AbstractStorage.MODE_PREFS);

            return cachedId;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The layout is: bytes 0-3 seconds since the epoch, bytes 4-7 a random nonce, byte 8 version
     * 3, byte 9 mode 0. Bytes 10-13 hold the hash of the device hash's decimal text. Bytes 14-17
     * hold a hash of the HMAC-SHA1 over bytes 0-13.
     */
    private byte[] buildSeedBytes(Context context) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();

        int timestamp = (int)(System.currentTimeMillis()/1000);
        Random rnd = new Random();
        int number = rnd.nextInt();

        int version = 3;
        int mode = 0;

        byte[] time = intToBytes(timestamp);
        byte[] nonce = intToBytes(number);
        data.write(time, 0, 4);
        data.write(nonce, 0, 4);
        // write(int) stores only the low byte, so version and mode take one byte each.
        data.write(version);
        data.write(mode);

        int deviceId;
        try {
            String deviceString = readDeviceIdentifier(context);
            // The identifier is an MD5 hex or Base64 string, so its hash stands for the device.
            deviceId = stringHash(deviceString);
        } catch (Exception e) {
            // If the identifier cannot be read, a random int takes the device hash's place, so the
            // layout stays 18 bytes.
            Random rnd2 = new Random();
            deviceId = rnd2.nextInt();
        }

        String deviceIdString = "" + deviceId;
        int hash = stringHash(deviceIdString);
        byte[] hashInBytes = intToBytes(hash);
        data.write(hashInBytes, 0, 4);

        String payloadString = "";
        // The HMAC covers only the first 14 bytes because it is computed before the signature is
        // appended.
        payloadString = Crypto.hmacSha1(data.toByteArray());
        hash = stringHash(payloadString);
        byte[] signature = intToBytes(hash);
        data.write(signature);

        return data.toByteArray();
    }

    /**
     * Packs 16 bytes: epoch seconds, the low 32 bits of nanoTime and two random ints. These encode
     * to 24 Base64 characters ending in "==".
     */
    private String generateRandomId() {
        int timestamp = (int)(System.currentTimeMillis()/1000);
        int counter4ns = (int)System.nanoTime();
        Random rnd = new Random();
        int seed4random = rnd.nextInt();
        Random rnd2 = new Random();
        int random = rnd2.nextInt();

        byte[] timeBytes = intToBytes(timestamp);
        byte[] counterBytes = intToBytes(counter4ns);
        byte[] seedBytes = intToBytes(seed4random);
        byte[] randomBytes = intToBytes(random);

        byte[] result = new byte[16];
        System.arraycopy(timeBytes, 0 , result, 0, 4); 
        System.arraycopy(counterBytes, 0 , result, 4, 4); 
        System.arraycopy(seedBytes, 0 , result, 8, 4);
        System.arraycopy(randomBytes, 0 , result, 12, 4);

        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Encodes big-endian, so 258 gives {0,0,1,2}. For negative values the signed % and arithmetic
     * shift still leave the right low eight bits, so -1 gives four 0xFF bytes.
     */
    private byte[] intToBytes(int num){
        byte[] bytes = new byte[4];
        bytes[3] = (byte) (num % 256);
        num = num >> 8;
        bytes[2] = (byte) (num % 256);
        num = num >> 8;
        bytes[1] = (byte) (num % 256);
        num = num >> 8;
        bytes[0] = (byte) (num % 256);
        return bytes;
    }

    /**
     * Joins the telephony device id with the stored udid, or uses whichever of the two exists, and
     * returns the MD5 hex of that text. A random id is returned when neither exists or the lookup
     * throws.
     */
    private String readDeviceIdentifier(Context context) {
        String ret = null;

        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    ret = tm.getDeviceId();
                }

                String refUdid = DfpStorage.getInstance().getUdid(context);
                // An empty device id with a non-null udid also takes this branch, which leaves
                // just the udid.
                if (ret != null && refUdid != null) {
                    ret += refUdid;
                } else if (ret == null || ret.equals("")) {
                    if (refUdid == null) {  // this is the last try.
                        return generateRandomId();
                    } else {
                        ret = refUdid;
                    }
                }
            } catch (Exception e) {
                ret = "";
            }
        }

        if (ret == null || ret.equals("")) {
            return generateRandomId();
        }

        String deviceId = Crypto.md5Hex(ret);
        return deviceId;
    }

    /**
     * Uses the same 31-multiplier sum as String.hashCode and wraps on overflow. "ab" gives
     * 97*31+98 = 3105, and "" gives 0.
     */
    private int stringHash(String str) {
        int h = 0;
        if (h == 0 && str.length() > 0) {
            char val[] = str.toCharArray();
            for (int i = 0; i < val.length; i++) {
                h = 31 * h + val[i];
            }
        }
        return h;
    }
}
