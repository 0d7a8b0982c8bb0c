/*
 * Decodes and checks device-fingerprint outer codes of 32, 64 or 128 characters and reports the
 * result as a JSON string carrying an error code and message. A static initializer loads optional
 * settings from verification.properties into the shared dfpConfig and fills errMap before any call
 * runs. decryptDFPInfo rejects null or empty input, then dispatches on length and the per-length
 * support flags; the 64-character path splits into an old and a new layout through get64Version.
 * Each decoder runs its checks in a fixed order (parity, then remark or Luhn, timestamp,
 * signature) and returns an error object from getSimpleDfpInfo or get128DfpInfo at the first
 * failure. The two-argument overload instead hands the code and a public key to DeviceFingerPrint.
 */
package cn.com.dorrario.dfp.validation;

import cn.com.dorrario.dfp.utils.DeviceFingerPrint;
import cn.com.dorrario.dfp.utils.DfpConfig;
import cn.com.dorrario.dfp.utils.DfpConstant;
import cn.com.dorrario.dfp.utils.DfpInfo;
import cn.com.dorrario.dfp.utils.DfpUtils;
import cn.com.dorrario.dfp.utils.SecurityUtils;
import cn.com.dorrario.dfp.utils.SimpleDfpInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class ValidateManager {

	static String delay_time;
	static String specDeviceIds;
	/**
	 * Shared configuration read by every check below; the constructor arguments are positional
	 * defaults that stay in effect when verification.properties is absent.
	 */
	static DfpConfig dfpConfig = new DfpConfig(0, true, true, true, true,false,false, "");

	/**
	 * Maps error codes to messages; a code not present yields null from get, which the
	 * error-object builders replace with ERRMESSAGE_UNKNOW.
	 */
	public final static Map<Integer, String> errMap;

	static {
		// The resource is looked up from the classpath root; when it is missing,
		// getResourceAsStream gives null and dfpConfig keeps its constructor values.
		InputStream input = ValidateManager.class.getResourceAsStream("/verification.properties");
		 if(input!=null){
			 Properties pro = new Properties();
			 // try-with-resources closes the stream after loading; an IOException leaves every
			 // setting not yet applied at its default.
			 try(input){
			 	// delayTime goes through Integer.parseInt, so a non-integer value throws
			 	// NumberFormatException, which this IOException handler does not catch.
			 	pro.load(input);
			 	//设置延时时间
			 	dfpConfig.setDelayTime(Integer.parseInt(pro.getProperty("delayTime", "0")));
			 	//设置不验证过期
			 	boolean notVerify = pro.getProperty("notVerify", "false").equals("true");
			 	// Only the exact lowercase text "true" enables a flag here; when notVerify is on,
			 	// checkTimestamp never reports expiry.
			 	dfpConfig.setNotVerify(notVerify);
			 	//设置置空或随机值
			 	boolean nullOrRandom = pro.getProperty("nullOrRandom", "false").equals("true");
			 	// When true, getNullOrRandom returns null for listed device ids; when false it
			 	// returns a freshly generated id.
			 	dfpConfig.setNullOrRandom( nullOrRandom);
			 	//指定指纹数据不返回
			 	dfpConfig.setSpecOuterCodes(pro.getProperty("specDeviceIds", ""));
			 	//决定是否解开 32 长度指纹,默认解开
			 	boolean supportOuterCode32 = pro.getProperty("supportOuterCode32", "true").equals("true");
			 	// The four support flags default to true and are compared exactly with "true", so
			 	// a value such as "TRUE" turns a length off.
			 	dfpConfig.setSup32(supportOuterCode32);
			 	//决定是否解开 64 旧码长度指纹,默认解开
			 	boolean supportOuterCode64Old = pro.getProperty("supportOuterCode64Old", "true").equals("true");
			 	dfpConfig.setSup64Old(supportOuterCode64Old);
			 	//决定是否解开 64 新码长度指纹,默认解开
			 	boolean supportOuterCode64 = pro.getProperty("supportOuterCode64", "true").equals("true");
			 	dfpConfig.setSup64(supportOuterCode64);
			 	//决定是否解开 128 长度指纹,默认解开
			 	boolean supportOuterCode128 = pro.getProperty("supportOuterCode128", "true").equals("true");
			 	dfpConfig.setSup128(supportOuterCode128);
			 }catch (IOException e) {
			 }
		 }

		// Built after the config block; the messages themselves come from DfpConstant.
		errMap = new HashMap<Integer, String>();
		errMap.put(DfpConstant.ERRCODE_RIGHT, DfpConstant.ERRMESSAGE_RIGHT);
		errMap.put(DfpConstant.ERRCODE_NULL, DfpConstant.ERRMESSAGE_NULL);
		errMap.put(DfpConstant.ERRCODE_EMPTY, DfpConstant.ERRMESSAGE_EMPTY);
		errMap.put(DfpConstant.ERRCODE_LENGTH, DfpConstant.ERRMESSAGE_LENGTH);
		errMap.put(DfpConstant.ERRCODE_EMPTY, DfpConstant.ERRMESSAGE_EMPTY);
		errMap.put(DfpConstant.ERRCODE_ODD, DfpConstant.ERRMESSAGE_ODD);
		errMap.put(DfpConstant.ERRCODE_REMARK, DfpConstant.ERRMESSAGE_REMARK);
		errMap.put(DfpConstant.ERRCODE_TIMESTAMP, DfpConstant.ERRMESSAGE_TIMESTAMP);
		errMap.put(DfpConstant.ERRCODE_EXPIRE, DfpConstant.ERRMESSAGE_EXPIRE);
		errMap.put(DfpConstant.ERRCODE_SIGNATURE, DfpConstant.ERRMESSAGE_SIGNATURE);
		errMap.put(DfpConstant.ERRCODE_LUHN_NUM, DfpConstant.ERRMESSAGE_LUHN_NUM);
		errMap.put(DfpConstant.ERRCODE_LUHN, DfpConstant.ERRMESSAGE_LUHN);
	}

	/**
	 * 解密并验证外码信息
	 *
	 * @param outerCode 外码信息
	 * @return 返回json格式的解密信息;<br/>
	 * 解密失败时,返回具体错误提示信息的json串.
	 * @throws Exception 抛出解密过程中的异常
	 */
	public static String decryptDFPInfo(String outerCode) throws Exception {
		try {
			// The null and empty check runs first so the later length() calls never see null.
			int errCode = checkNullEmpty(outerCode);
			if (errCode!=DfpConstant.ERRCODE_RIGHT){
				SimpleDfpInfo simpleDfpInfo = getSimpleDfpInfo(outerCode, errCode);
				return simpleDfpInfo.toStrJson();
			}
			// Dispatch is by exact length; for example a 128-character code with sup128 off
			// matches no other branch and ends in ERRCODE_LENGTH.
			if(dfpConfig.isSup128() && DfpConstant.OUTERCODE_LENGTH_128.intValue()==outerCode.length()){
				DfpInfo dfpInfo = getDfpInfo128(outerCode);
				return dfpInfo.toStrJson();
			}else if((dfpConfig.isSup64() || dfpConfig.isSup64Old()) && DfpConstant.OUTERCODE_LENGTH_64.intValue()==outerCode.length()){
				SimpleDfpInfo simpleDfpInfo = getDfpInfo64(outerCode);
				return simpleDfpInfo.toStrJson();
			}else if(dfpConfig.isSup32() && DfpConstant.OUTERCODE_LENGTH_32.intValue()==outerCode.length()){
				// A 32-character code is not decoded; it is echoed back as the deviceId with the
				// success code.
				return getDfpInfo32(outerCode);
			}else{
				// Reached for any other length, or for a supported length whose flag is switched
				// off.
				SimpleDfpInfo simpleDfpInfo = getSimpleDfpInfo(outerCode, DfpConstant.ERRCODE_LENGTH);
				return simpleDfpInfo.toStrJson();
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 解密外码,并返回获取到的信息
	 *
	 * @param outerCode 外码信息
	 * @param publicKeyStr 公钥字符串
	 * @return DeviceFingerPrint 指纹数据对象
	 * @throws Exception 抛出的异常
	 */
	public static DeviceFingerPrint decryptDFPInfo(String outerCode, String publicKeyStr) throws Exception{
		try {
			// The key string is turned into a key by SecurityUtils.getPubKey; any failure there or
			// in parsing is rethrown as an IOException with the original as cause.
			return DeviceFingerPrint.parseExternalCode(outerCode, SecurityUtils.getPubKey(publicKeyStr));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * 返回32长度的外码信息
	 * @param outerCode 外码信息
	 * @return String  输出信息串
	 */
	private static String getDfpInfo32(String outerCode) {
		StringBuilder dfpSimInfo = new StringBuilder();
		// JSON is built by hand; the caller's code is passed through escapeJson, and errCode is
		// written as a quoted string.
		dfpSimInfo.append("{\"deviceId\":\"").append(DfpUtils.escapeJson(outerCode))
				.append("\",\"errCode\":\"").append(DfpConstant.ERRCODE_RIGHT).append("\"").append(",\"errMessage\":\"").append(DfpConstant.ERRMESSAGE_RIGHT)
				.append("\"}");
		return dfpSimInfo.toString();
	}

	/**
	 * 执行64位老外码的解密操作
	 * @param outerCode 外码信息
	 * @return SimpleDfpInfo 简单信息对象
	 * @throws Exception 抛出的异常
	 */
	private static SimpleDfpInfo getDfpInfoOld64(String outerCode) throws Exception {
		// The old layout is not passed through deShC, so the raw code is parity-checked directly:
		// 0-32 device id, 32-45 timestamp, 45-47 Luhn digits, 47-63 signature, 63 parity
		// character.
		if (!checkOdd(outerCode, outerCode)) {
			return getSimpleDfpInfo(outerCode, DfpConstant.ERRCODE_ODD);
		}
		// Type 1 makes checkTimestamp read the expiry from positions 32-45 of the raw code.
		boolean isExpire = checkTimestamp(outerCode, outerCode, 1);
		// 校验luhn
		if (!checkLuhn(outerCode)) {
			return getSimpleDfpInfo(outerCode, DfpConstant.ERRCODE_LUHN_NUM);
		}
		SimpleDfpInfo simpleDfpInfo = new SimpleDfpInfo();
		//获取deviceId
		simpleDfpInfo.setDeviceId(outerCode.substring(0, 32));
		//获取signature
		simpleDfpInfo.setSignature(outerCode.substring(47, 63));
		//获取时间戳
		simpleDfpInfo.setExpireTime(Long.parseLong(
				outerCode.substring(32, 45)
		));
		// Unlike the new 64 and 128 layouts, expireTime here keeps all 13 timestamp digits rather
		// than the first 10.
		simpleDfpInfo.setIsSimulator(DfpConstant.CONST_UNKNOWN);
		simpleDfpInfo.setVersion(1);
		simpleDfpInfo.setExpire(isExpire);
		// An expired code still returns its parsed fields; only errCode and errMessage mark the
		// expiry.
		if (outerCode.isEmpty() || outerCode == null) {
			simpleDfpInfo.setErrCode(DfpConstant.ERRCODE_NULL);
			simpleDfpInfo.setErrMessage(errMap.get(DfpConstant.ERRCODE_NULL));
		} else if (isExpire) {
			simpleDfpInfo.setErrCode(DfpConstant.ERRCODE_EXPIRE);
			simpleDfpInfo.setErrMessage(errMap.get(DfpConstant.ERRCODE_EXPIRE));
		} else {
			simpleDfpInfo.setErrCode(DfpConstant.ERRCODE_RIGHT);
			simpleDfpInfo.setErrMessage(DfpConstant.ERRMESSAGE_RIGHT);
		}
		simpleDfpInfo.setOuterCode(outerCode);
		return simpleDfpInfo;
	}

	/**
	 * 执行64位外码的解密操作
	 * @param strDfp 外码信息
	 * @return SimpleDfpInfo 简单信息对象
	 * @throws Exception 抛出的异常
	 */
	private static SimpleDfpInfo getDfpInfo64(String strDfp) throws Exception {
		try {
			SimpleDfpInfo simpleDfpInfo = new SimpleDfpInfo();
			// These defaults are what comes back when neither layout branch applies, for example a
			// new-layout code while sup64 is off, giving ERRCODE_LENGTH.
			simpleDfpInfo.setOuterCode(strDfp);
			simpleDfpInfo.setErrCode(DfpConstant.ERRCODE_LENGTH);
			simpleDfpInfo.setErrMessage(errMap.get(DfpConstant.ERRCODE_LENGTH));
			simpleDfpInfo.setDeviceId("");
			simpleDfpInfo.setExpireTime(0L);//过期时间默认为第一天
			simpleDfpInfo.setSimulator(DfpConstant.CONST_UNKNOWN);

			Integer version = get64Version(strDfp);
			if(DfpConstant.OUTERCODE_64_OLD==version && dfpConfig.isSup64Old()){
				return getDfpInfoOld64(strDfp);
			}
			else if (DfpConstant.OUTERCODE_64_NEW==version & dfpConfig.isSup64()) {
				// All later checks and offsets index the decoded string, while error objects carry
				// the raw code.
				String strDfpInfo = DfpUtils.deShC(strDfp);
				if(!checkOdd(strDfp, strDfpInfo)){
					return getSimpleDfpInfo(strDfp, DfpConstant.ERRCODE_ODD);
				}
				// The two characters at 32-34 of the decoded string must be digits.
				if (!checkRemark(strDfp, strDfpInfo)) {
					return getSimpleDfpInfo(strDfp, DfpConstant.ERRCODE_REMARK);
				}
				// Type 2 reads the expiry from positions 34-47, shifted two places by the remark.
				boolean isExpire = checkTimestamp(strDfp, strDfpInfo, 2);
				// 校验signature
				if (!checkSignature(strDfp, strDfpInfo)) {
					return getSimpleDfpInfo(strDfp, DfpConstant.ERRCODE_SIGNATURE);
				} else {
					// 获得deviceId
					String did = strDfpInfo.substring(0, 32);
					// The configured ids are one plain string and matched with indexOf, so a
					// device id appearing anywhere inside that text counts as listed.
					if (dfpConfig.getSpecOuterCodes() != null && !dfpConfig.getSpecOuterCodes().isEmpty() && -1!=dfpConfig.getSpecOuterCodes().indexOf(did)) {
						did = getNullOrRandom();
					}
					simpleDfpInfo.setDeviceId(did);
					// 获得附加信息
					String remark = strDfpInfo.substring(32, 34);
					// Remark "11" marks a simulator, "10" a real device, and any other digit pair
					// leaves the value unknown.
					if(remark.equals("11")){
						simpleDfpInfo.setSimulator(DfpConstant.CONST_YES);
					}else if(remark.equals("10")){
						simpleDfpInfo.setSimulator(DfpConstant.CONST_NO);
					}else {
						simpleDfpInfo.setSimulator(DfpConstant.CONST_UNKNOWN);
					}
					// 获得原始过期时间戳
					String expireTime = strDfpInfo.substring(34, 47);
					// Keeps the first 10 of the 13 timestamp digits, for example 1234567890123
					// becomes 1234567890.
					simpleDfpInfo.setExpireTime(Long.parseLong(expireTime.substring(0, 10)));
					//获得签名
					String signature = strDfpInfo.substring(47, 63);
					simpleDfpInfo.setSignature(signature);
					// 进行时间校验 true(已过期，但要通过) false(未过期)
					simpleDfpInfo.setExpire(isExpire);

					simpleDfpInfo.setOuterCode(strDfp);

					// The device id can be null here when a listed id was replaced by
					// getNullOrRandom with nullOrRandom enabled.
					if (did == null || did.isEmpty()) {
						simpleDfpInfo.setErrCode(DfpConstant.ERRCODE_EMPTY);
						simpleDfpInfo.setErrMessage(errMap.get(DfpConstant.ERRCODE_EMPTY));
					} else if (isExpire) {
						simpleDfpInfo.setErrCode(DfpConstant.ERRCODE_EXPIRE);
						simpleDfpInfo.setErrMessage(errMap.get(DfpConstant.ERRCODE_EXPIRE));
					} else {
						simpleDfpInfo.setErrCode(DfpConstant.ERRCODE_RIGHT);
						simpleDfpInfo.setErrMessage(errMap.get(DfpConstant.ERRCODE_RIGHT));
					}
					return simpleDfpInfo;
				}
			}
			return simpleDfpInfo;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 执行128位外码的解密操作
	 * @param strDfp 外码信息
	 * @return DfpInfo 详细信息对象
	 * @throws Exception 抛出的异常
	 */
	private static DfpInfo getDfpInfo128(String strDfp) throws Exception {
		// Decoded 128 layout: 0-32 id, 32-45 expiry, 45-48 hex tag, 48-51 version, 51 hex check
		// set, 52 platform, 53-64 phone, 64-72 ip, 72-104 base station, 104-111 random, 111-127
		// signature, 127 parity.
		DfpInfo dfpInfo = new DfpInfo();
		try {
			dfpInfo.setOuterCode(strDfp);
			String strDfpInfo = DfpUtils.deShC(strDfp);
			if(!checkOdd(strDfp, strDfpInfo)){
				return get128DfpInfo(strDfp, DfpConstant.ERRCODE_ODD);
			}
			boolean isExpire = checkTimestamp(strDfp, strDfpInfo, 1);
			// 校验signature
			if (!checkSignature(strDfp, strDfpInfo)) {
				return get128DfpInfo(strDfp, DfpConstant.ERRCODE_SIGNATURE);
			}
			// 获得did
			String did = strDfpInfo.substring(0, 32);
			if (dfpConfig.getSpecOuterCodes() != null && !dfpConfig.getSpecOuterCodes().isEmpty() && -1!=dfpConfig.getSpecOuterCodes().indexOf(did)) {
				did = getNullOrRandom();
			}
			dfpInfo.setDeviceId(did);
			// 获取原始过期时间戳
			String expireTime = strDfpInfo.substring(32, 45);
			// Only the first 10 timestamp digits are stored, matching the new 64 layout.
			dfpInfo.setExpireTime(Long.parseLong(expireTime.substring(0, 10)));
			// 进行时间校验
			if (!isExpire) {
				dfpInfo.setExpire(false);
				dfpInfo.setErrCode(DfpConstant.ERRCODE_RIGHT);
				dfpInfo.setErrMessage(errMap.get(DfpConstant.ERRCODE_RIGHT));
			} else {
				dfpInfo.setExpire(true);
				dfpInfo.setErrCode(DfpConstant.ERRCODE_EXPIRE);
				dfpInfo.setErrMessage(errMap.get(DfpConstant.ERRCODE_EXPIRE));
			}
			// 获得附加信息标志位
			String tag = strDfpInfo.substring(45, 48);
			// The tag is three hex characters; bit 0 marks version present, bits 1-4 simulator,
			// root, VPN and proxy, bits 5-8 platform, phone, ip and base station. For example
			// "003" gives 3: version present and simulator flag set.
			int iTag = Integer.parseInt(tag, 16);
			// 获得版本信息{1,1,1}  3位
			if (1 == iTag % 2) {
				String version = strDfpInfo.substring(48, 51);
				int majorVer = Integer.parseInt(version.substring(0, 1));
				int minorVer = Integer.parseInt(version.substring(1, 2));
				int reVer = Integer.parseInt(version.substring(2, 3));
				dfpInfo.setMajorVerNum(majorVer);
				dfpInfo.setMinorVerNum(minorVer);
				dfpInfo.setReverNum(reVer);
			}
			// 获得是否是模拟器数据
			iTag = iTag >> 1;// tag最低位已用于判断版本信息，所以右移一位
			// Bits 0-3 of this hex digit give the yes or no answer for simulator, root, VPN and
			// proxy, in the same order as tag bits 1-4.
			int checkSet = Integer.parseInt(strDfpInfo.substring(51, 52), 16);
			dfpInfo.setIsSimulator(getYesOrNo(iTag, checkSet));
			// 获得是否Root的数据
			iTag = iTag >> 1;
			checkSet = checkSet >> 1;
			dfpInfo.setIsRoot(getYesOrNo(iTag, checkSet));
			// 获得是否走VPN的数据
			iTag = iTag >> 1;
			checkSet = checkSet >> 1;
			dfpInfo.setIsVpn(getYesOrNo(iTag, checkSet));
			// 获得是否使用代理的数据
			iTag = iTag >> 1;
			checkSet = checkSet >> 1;
			dfpInfo.setIsProxy(getYesOrNo(iTag, checkSet));
			// 获得平台来源
			iTag = iTag >> 1;
			// Each optional field sits at a fixed offset whether or not its bit is set; the bit
			// only decides whether it is read.
			if (1 == iTag % 2) {
				int platFrom = Integer.parseInt(strDfpInfo.substring(52, 53));
				dfpInfo.setPlatForm(platFrom);
			} else {
				dfpInfo.setPlatForm(DfpConstant.PLATFORM_UNKNOW);
			}
			// 获取手机号
			iTag = iTag >> 1;
			if (1 == iTag % 2) {
				String phoneNumber = strDfpInfo.substring(53, 64);
				dfpInfo.setPhoneNum(phoneNumber);
			}
			// 获取ip
			iTag = iTag >> 1;
			if (1 == iTag % 2) {
				String ip = strDfpInfo.substring(64, 72);
				dfpInfo.setIp(ip);
			}
			// 获取基站信息
			iTag = iTag >> 1;
			if (1 == iTag % 2) {
				String basestation = strDfpInfo.substring(72, 104);
				// Base station is 32 hex characters: 8 for mnc, 8 for lac and 16 for ci, the last
				// parsed as a long.
				int mnc = Integer.parseInt(basestation.substring(0, 8), 16);
				int lac = Integer.parseInt(basestation.substring(8, 16), 16);
				long ci = Long.parseLong(basestation.substring(16, 32), 16);
				dfpInfo.setMnc(mnc);
				dfpInfo.setLac(lac);
				dfpInfo.setCi(ci);
			}
			// 获取随机串
			String randomStr = strDfpInfo.substring(104, 111);
			// The random string and signature are read regardless of the tag.
			dfpInfo.setRandomStr(randomStr);
			// 获取签名
			String signature = strDfpInfo.substring(111, 127);
			dfpInfo.setSignature(signature);
			return dfpInfo;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 校验luhn正确性
	 * @param strDfpInfo 校验的源字符串
	 * @return boolean 验证结果
	 * @throws Exception 验证过程抛出的异常
	 */
	private static boolean checkLuhn(String strDfpInfo) throws Exception {
		// 获得luhn(下标45,46)
		String luhn = strDfpInfo.substring(45, 47);
		// 校验luhn(通过正则表达式判断是否是数字)
		if (!luhn.matches("^[0-9]+$")) {
			// Both Luhn characters must be digits before they are compared.
			return false;
		}
		// The Luhn digits must equal luhnEncode of the 13-digit timestamp at 32-45.
		if (!DfpUtils.luhnEncode(strDfpInfo.substring(32, 45)).equals(luhn)) {
			return false;
		}
		return true;
	}

	/**
	 * 获取64版本的版本值
	 * @param strOuterDfp 外码信息
	 * @return Integer 版本值
	 */
	private static Integer get64Version(String strOuterDfp){
		// A raw code whose characters 32-45 are a 1 followed by 12 digits is the old layout;
		// anything else is treated as new.
		if(strOuterDfp.substring(32, 45).matches("^1[0-9]{12}")){
			return DfpConstant.OUTERCODE_64_OLD;
		}else{
			return DfpConstant.OUTERCODE_64_NEW;
		}
	}

	/**
	 * 解析flag值用来确定返回要返回的值
	 * @param iFlagTag 判断标志tag是否有该值
	 * @param iCheckSet 判断是否设置了该项标志
	 * @return int 确定结果
	 */
	private static int getYesOrNo(int iFlagTag, int iCheckSet) {
		// Only the lowest bit of each argument is looked at; callers shift both right to move to
		// the next flag.
		if (1 == iFlagTag % 2) {
			if (1 == iCheckSet % 2) {
				return DfpConstant.CONST_YES;
			} else {
				return DfpConstant.CONST_NO;
			}
		} else {
			// 没有设置该项标志
			return DfpConstant.CONST_UNKNOWN;
		}
	}

	/**
	 * 校验校验位
	 * @param strDfp 要校验的源外码字符串
	 * @param strDfpInfo 源字符串解析后的字符串
	 * @return boolean 验证结果
	 * @throws Exception 验证时抛出的异常
	 */
	private static boolean checkOdd(String strDfp, String strDfpInfo) throws Exception {
		// 偶校验，原始信息
		int location = strDfpInfo.length()-1;
		// The last character must equal the parity code of all characters before it; only the
		// decoded string is examined.
		if (!DfpUtils.createParityCode(strDfpInfo.substring(0, location))
				.equals(strDfpInfo.substring(location))) {
			return false;
		}
		return true;
	}

	/**
	 * 校验编码方式
	 * @param strDfp 要校验的源外码字符串
	 * @param strDfpInfo 源字符串解析后的字符串
	 * @return boolean 验证结果
	 * @throws Exception 验证时抛出的异常
	 */
	private static boolean checkRemark(String strDfp, String strDfpInfo) throws Exception {
		// 获取编码方式
		String remark = strDfpInfo.substring(32, 34);
		// 校验remark
		if (!remark.matches("[0-9]+")) {
			return false;
		}
		return true;
	}

	/**
	 * 校验是否过期
	 * @param strDfp 要校验的源外码字符串
	 * @param strDfpInfo 源字符串解析后的字符串
	 * @param type 符合要求的类型
	 * @return boolean 验证结果
	 * @throws Exception 验证时抛出的异常
	 */
	private static boolean checkTimestamp(String strDfp, String strDfpInfo, int type) throws Exception {
		String expireTime = "";
		if(1==type){
			expireTime = strDfpInfo.substring(32, 45);
		}else{
			expireTime = strDfpInfo.substring(34, 47);
		}
		// 校验expireTime
		if (!expireTime.matches("^[0-9]+$")) {
			// A timestamp that is not all digits makes this return false, the not-expired result.
			return false;
		}
		// The comparison is in seconds: expiry 1000000000000 ms with delayTime 60 counts as
		// expired once the current time passes 1000000060 seconds.
		if (!dfpConfig.isNotVerify()
				&& System.currentTimeMillis() / 1000 > Long.valueOf(expireTime) / 1000 + dfpConfig.getDelayTime()) {
			return true; // true 表示过期
		}
		return false; // false 表示没有过期
	}

	/**
	 * 校验签名
	 * @param strDfp 源外码
	 * @param strDfpInfo 源外码解析成的字符串
	 * @return boolean 验证结果,true通过
	 * @throws Exception 验证过程中抛出的异常
	 */
	private static boolean checkSignature(String strDfp, String strDfpInfo) throws Exception{
		int dfpLen = strDfpInfo.length();
		// The signature is the 16 characters just before the final parity character and signs
		// everything before them; for 64 characters that is 47-63 over 0-47.
		String signature = strDfpInfo.substring(dfpLen-17, dfpLen-1);
		// encryptOrigin over the payload with the fixed key string must reproduce those 16
		// characters exactly.
		if (!DfpUtils.encryptOrigin(strDfpInfo.substring(0, dfpLen-17), "SIGNATURE_KEY_PLACEHOLDER").equals(signature)) {
			return false;
		}
		return true;
	}

	/**
	 * 校验空值
	 * @param outerCode 校验的字符串
	 * @return int 错误码,0表示不为空
	 * @throws Exception 校验时抛出的异常
	 */
	private static int checkNullEmpty(String outerCode) throws Exception{
		// Returns 0 when the code is present and non-empty; decryptDFPInfo compares the result
		// with ERRCODE_RIGHT.
		int result = 0;
		if (outerCode==null) {
			result = DfpConstant.ERRCODE_NULL;
		}else if(outerCode.isEmpty()){
			result = DfpConstant.ERRCODE_EMPTY;
		}
		return result;
	}

	/**
	 * 返回是否置空的内容
	 * @return String 返回内容
	 */
	private static String getNullOrRandom(){
		String result = null;
		// The replacement is "bsdfp" plus 13 characters from one UUID, a "1", and 13 from a
		// second: 5 + 13 + 1 + 13 = 32, the length of a device id.
		if (!dfpConfig.isNullOrRandom()) {
			result = new StringBuilder("bsdfp")
						.append(newUUid().substring(5, 18))
						.append("1")
						.append(newUUid().substring(19, 32)).toString();
		}
		return result;
	}

	static String newUUid() {
		// A random UUID with dashes removed is 32 hexadecimal characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 出现错误时
	 * @param outerCode 外码信息
	 * @param errCode 错误码
	 * @return SimpleDfpInfo 错误信息对象
	 */
	private static SimpleDfpInfo getSimpleDfpInfo(String outerCode,Integer errCode){
		// Builds the error result for the short layouts: empty id, zero expiry, unknown simulator,
		// and the message looked up for the code.
		SimpleDfpInfo simpleDfpInfo = new SimpleDfpInfo();
		simpleDfpInfo.setOuterCode(outerCode);
		simpleDfpInfo.setDeviceId("");
		simpleDfpInfo.setExpire(false);
		simpleDfpInfo.setErrCode(errCode);
		simpleDfpInfo.setExpireTime(0l);
		String errMsg =errMap.get(errCode);
		if(errMsg==null){
			errMsg =DfpConstant.ERRMESSAGE_UNKNOW;
		}
		simpleDfpInfo.setErrMessage(errMsg);
		simpleDfpInfo.setIsSimulator(DfpConstant.CONST_UNKNOWN);
		return simpleDfpInfo;
	}

	/**
	 * 出现错误时
	 * @param outerCode 外码信息
	 * @param errCode 错误码
	 * @return DfpInfo 错误信息对象
	 */
	private static DfpInfo get128DfpInfo(String outerCode,Integer errCode){
		// Same error defaults as getSimpleDfpInfo, but as a DfpInfo so the 128 path returns one
		// type.
		DfpInfo dfpInfo = new DfpInfo();
		dfpInfo.setOuterCode(outerCode);
		dfpInfo.setDeviceId("");
		dfpInfo.setExpire(false);
		dfpInfo.setErrCode(errCode);
		dfpInfo.setExpireTime(0l);
		String errMsg =errMap.get(errCode);
		if(errMsg==null){
			errMsg =DfpConstant.ERRMESSAGE_UNKNOW;
		}
		dfpInfo.setErrMessage(errMsg);
		dfpInfo.setIsSimulator(DfpConstant.CONST_UNKNOWN);
		return dfpInfo;
	}

	public static void main(String[] args) {
		// Runs a fixed 128-character sample through the public entry point and prints the JSON or
		// the stack trace.
		String outerCode = "12222222222222222222222222222222222222222222222222222222222222222222222222222222222222222222222222222222222222222222222222222222";
		try {
			String re = decryptDFPInfo(outerCode);
			System.out.println(re);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
