/*
 * Holds shared constants for outer-code validation: yes/no/unknown flags, the supported outer-code
 * lengths, the old/new marker for 64-length codes, client platform codes, and numbered error codes
 * each paired with a Chinese message. The fields are boxed Integer values, so compare them with
 * equals, since == on a value such as 404 can fail.
 */
package cn.com.dorrario.dfp.utils;

public class DfpConstant {

	public static Integer CONST_NO = 0; // 否

	public static Integer CONST_YES = 1; // 是
	
	public static Integer CONST_UNKNOWN = 2; // 不确定
	// 外码长度32,64,128
	public static Integer OUTERCODE_LENGTH_32 = 32;
	
	public static Integer OUTERCODE_LENGTH_64 = 64;
	
	public static Integer OUTERCODE_LENGTH_128 = 128;
	
	// 64长度外码的新旧标识
	public static Integer OUTERCODE_64_OLD = 1;
	
	public static Integer OUTERCODE_64_NEW = 2;

	/**
	 * Platform codes run from 0 to 2, with 9 for an unknown platform, which leaves 3 to 8
	 * unassigned.
	 */
	public static Integer PLATFORM_IOS_APP = 0; // 苹果APP
	
	public static Integer PLATFORM_ANDROID_APP = 1; // 安卓APP
	
	public static Integer PLATFORM_PC_BROWER = 2; // PC浏览器

	public static Integer PLATFORM_UNKNOW = 9; // 未知平台

	/**
	 * Each ERRCODE_ field pairs with the ERRMESSAGE_ field of the same suffix; 0 is the success
	 * result.
	 */
	public static Integer ERRCODE_RIGHT = 0;

	public static String ERRMESSAGE_RIGHT = "正常";

	public static Integer ERRCODE_NULL = 1;

	public static String ERRMESSAGE_NULL = "外码为Null";

	public static Integer ERRCODE_EMPTY = 2;

	public static String ERRMESSAGE_EMPTY = "外码为空";

	public static Integer ERRCODE_LENGTH = 3;

	public static String ERRMESSAGE_LENGTH = "外码长度不支持";

	public static Integer ERRCODE_ODD = 4;

	public static String ERRMESSAGE_ODD = "奇偶校验失败，外码被篡改";

	public static Integer ERRCODE_REMARK = 5;

	public static String ERRMESSAGE_REMARK = "REMARK应该都为数字，外码被篡改";

	public static Integer ERRCODE_TIMESTAMP = 6;

	public static String ERRMESSAGE_TIMESTAMP = "TIMESTAMP应该都为数字，外码被篡改";

	public static Integer ERRCODE_EXPIRE = 7;

	public static String ERRMESSAGE_EXPIRE = "已经过期，请重新获取";

	public static Integer ERRCODE_SIGNATURE = 8;

	public static String ERRMESSAGE_SIGNATURE = "SIGNATURE校验失败，外码被篡改";

	public static Integer ERRCODE_LUHN_NUM = 9;

	public static String ERRMESSAGE_LUHN_NUM = "LUHN应该都为数字，外码被篡改";

	public static Integer ERRCODE_LUHN = 10;

	public static String ERRMESSAGE_LUHN = "LUHN没有校验通过，外码被篡改";

	public static Integer ERRCODE_DECRYPTION = 11;

	public static String ERRMESSAGE_DECRYPTION = "外码解析失败或与公钥不匹配";

	public static Integer ERRCODE_INVALIDKEY = 12;

	public static String ERRMESSAGE_INVALIDKEY = "公钥解析失败";

	/**
	 * 404 stands apart from the consecutive codes 0 to 12 as the catch-all for unknown failures.
	 */
	public static Integer ERRCODE_UNKNOW = 404;

	public static String ERRMESSAGE_UNKNOW = "未知错误";

}
