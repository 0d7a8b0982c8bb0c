/*
 * Static helpers for fingerprint handling: a one-bit parity over a string's bytes, a salted MD5
 * cut to 16 hex characters, JSON string escaping, millisecond timestamp formatting, a Luhn-style
 * digit sum and a character reordering of outer codes. None of them keeps state apart from the
 * constant HEX_DIGITS table.
 */
package cn.com.dorrario.dfp.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *	DFP工具类
 */
public class DfpUtils {
	//十六进制字符
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };  

    /**
     * 创建奇偶校验码
     * @param originCode 原始码
     * @return 所有字节中1的位数为偶数时返回"0",否则返回"1"
     */
    public static String createParityCode(String originCode) {  
        // Uses the platform default charset. For example, "A" is 0x41, which has two set bits, so
        // it yields "0".
        byte[] origins = originCode.getBytes();
        int bitCount = 0;
        for (byte code : origins) {
            bitCount += BitCount(toUnsignedInt(code));
        }
        if (bitCount % 2 == 0) {//为偶数时偶校验码为0，奇数则为1
            return "0";
        } else {
            return "1";
        }
    }
    private static int BitCount(int decInt) {
        int count = 0;
        // Each pass clears the lowest set bit, so the loop runs once per 1 bit. A negative input
        // would count 0, which is why bytes are made unsigned first.
        for (count = 0; decInt > 0; count++) {
            decInt &= (decInt - 1);
        }
        return count;
    }

    
    private static int toUnsignedInt(byte x) {
        return ((int) x) & 0xff;
    }

    
    
    /**
     * 签名运算
     * @param origin：原值
     * @param signature ：签名值
     * @return MD5结果的前16位十六进制字符
     */
    public static String encryptOrigin(String origin,String signature){
    	String encryptWithSalt = origin+signature;
    	return md5(encryptWithSalt);
    }
  //进行MD5加密
  	private static String md5(String str) {  
  		if(str==null||str.equalsIgnoreCase("")){
  			return "";
  		}
          try {  
              MessageDigest messageDigest = MessageDigest.getInstance("MD5");  
              messageDigest.update(str.getBytes("utf-8"));  
              return getFormattedText(messageDigest.digest());  
          } catch (Exception e) {  
          }  
          // Reached when the digest or UTF-8 encoding fails; the exception is swallowed and an
          // empty string returned, the same as for null or empty input.
          return "";  
      }
  	private static String getFormattedText(byte[] bytes) {  
          int len = bytes.length;  
          StringBuilder buf = new StringBuilder(len * 2);  
          // 把密文转换成十六进制的字符串形式,取前16位
          for (int j = 0; j < len; j++) {  
              buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);  
              buf.append(HEX_DIGITS[bytes[j] & 0x0f]);  
          }
          // The 16-byte digest gives 32 hex characters; only the first 16, from the first 8 bytes,
          // are kept.
          return buf.toString().substring(0, 16);  
      }
  	
  	/**
  	 * 转义JSON字符串值中的引号、反斜杠和控制字符
  	 * @param value 原值
  	 * @return 可放入JSON双引号内的值,null时返回null
  	 */
  	public static String escapeJson(String value) {
  		if (value == null) {
  			return null;
  		}
  		StringBuilder buf = new StringBuilder(value.length());
  		for (char c : value.toCharArray()) {
  			if (c == '"' || c == '\\') {
  				buf.append('\\').append(c);
  			} else if (c < 0x20) {
  				buf.append(String.format("\\u%04x", (int) c));
  			} else {
  				buf.append(c);
  			}
  		}
  		return buf.toString();
  	}

  	public static String timestampToStr(String timestamp){
		// Expects epoch milliseconds as text and formats them in the default time zone, with two
		// spaces between date and time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");     
		String date = sdf.format(new Date(Long.parseLong(timestamp))); 
		return date;
	}
  	
    /**
	 * Luhn编码
	 * @param cNumber 数字字符串
	 * @return Luhn加权和对100取余的结果
	 */
    public static String luhnEncode(String cNumber){
    	int sum = 0;
	 	int n = 0;
	 	int lec = 1;
	 	//　Luhn算法  
	 	for (int i = cNumber.length() - 1; i >= 0; i--) {  
	 		n = Integer.parseInt(cNumber.substring(i, i + 1));  
	 		// Counting from the rightmost digit, every second digit is doubled, and 9 is
	 		// subtracted when the digit is above 4. For "79", 9 stays 9 and 7 gives 5, so the sum
	 		// is 14 and the result "14".
	 		if (lec % 2 == 0) {  
	 			n = (n > 4) ? (n *2 - 9) : (n *2);  
	 		}  
	 		sum += n;
	 		lec++;
	 	}  
	 	return ""+(sum % 100);
    }

    
    /**
     * 外部码解壳方法,传入外部码
     * @param outerCode 外部码
     * @return 内部码
     */
    public static String deShC(String outerCode) {
    	String innerCode = null;
    	int len = outerCode.length();
    	String outDFPOrigin = outerCode.substring(len-32,len)+outerCode.substring(0,len-32);//末尾32位移到最前
    	char[] outerArray = outDFPOrigin.toCharArray();
    	char[] innerArray = new char[len];
    	//偶数位还原为前半段,奇数位还原为后半段
    	for(int i=0;i<len/2;i++){
    		innerArray[i] = outerArray[i*2];
    		innerArray[i+len/2] = outerArray[i*2+1];
    	}
    	innerCode = new String(innerArray);
    	return innerCode;
    }
}
