/*
 * Carries what is known about one device fingerprint: identity and signature, expiry, environment
 * flags, platform, phone number, a hex-encoded IP, version numbers, cell data, error details and
 * an outer code. It is a mutable bean filled through setters, and most fields are boxed types that
 * stay null until set. Derived views are built on each read. getVersion and getBaseInfo join three
 * fields with dots, and getNormalIp turns the hex IP into dotted form. toStrJson assembles a JSON
 * object from these views and other fields, escaping some values with DfpUtils.escapeJson.
 */
package cn.com.dorrario.dfp.utils;

/**
 * 设备指纹的相关数据
 * 
 * 数据项:
 * 	设备指纹
 * 	机器码失效时间
 * 	设备指纹签名
 * 	是否ROOT
 * 	是否安装VPN
 * 	是否使用代理
 * 	是否是模拟器
 * 	设备平台
 * 	手机号码
 * 	IP地址
 * 	是否过期的标志位
 * 	
 * 	调用接口失败的代号
 * 	调用接口失败的返回信息
 * 	外部码
 * 
 *	主版本号
 *	次版本号
 *	修订版本号
 *	
 *	移动网络号
 *	基站位置区域码
 *	基站小区识别码
 *	标记字段
 */
public class DfpInfo {
	private String deviceId;//设备指纹
	private Long expireTime;//机器码失效时间
    private String signature;//设备指纹签名
    /**
     * The environment flags are boxed Integers, so null means not set. Each has two accessor pairs
     * over the same field, getIsX/setIsX and isX/setX, except that for isProxy the second pair is
     * isAgency/setAgency.
     */
    private Integer isRoot;//是否ROOT
    private Integer isVpn;//是否VPN
    private Integer isProxy;//是否使用代理
    private Integer isSimulator;//是否是模拟器
    private Integer platForm;//设备平台
    private String phoneNum;//手机号码
    /**
     * getNormalIp reads this as two-digit hex pairs, so a non-empty value needs at least eight hex
     * characters.
     */
    private String ip;//IP地址
    
    private String randomStr;//随机字符串
    
    /**
     * Primitive, so it reads false until setExpire is called, unlike the boxed fields around it.
     */
    private boolean isExpire;//是否过期
    
    private Integer errCode;//调用接口失败的代号
    private String errMessage;//调用接口失败的返回信息
    private String outerCode;//外部码
    
    //版本信息
    private Integer majorVerNum;//主版本号
    private Integer minorVerNum;//次版本号
    private Integer reverNum;//修订版本号

    //基站信息
    private Integer mnc;//移动网络号
    private Integer lac;//基站的区域编号
    private Long ci;//基站的Cell Identity(CI)
    
    private Integer flag;//标记字段
    
    
    
    public String getRandomStr() {
		return randomStr;
	}
	public void setRandomStr(String randomStr) {
		this.randomStr = randomStr;
	}

	public boolean isExpire() {
		return isExpire;
	}
	public Integer getErrCode() {
		return errCode;
	}
	public void setErrCode(Integer errCode) {
		this.errCode = errCode;
	}
	public String getErrMessage() {
		return errMessage;
	}
	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}
	public String getOuterCode() {
		return outerCode;
	}
	public void setOuterCode(String outerCode) {
		this.outerCode = outerCode;
	}
	public void setExpire(boolean isExpire) {
		this.isExpire = isExpire;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public Integer getIsRoot() {
		return isRoot;
	}
	public void setIsRoot(Integer isRoot) {
		this.isRoot = isRoot;
	}
	public Integer getIsVpn() {
		return isVpn;
	}
	public void setIsVpn(Integer isVpn) {
		this.isVpn = isVpn;
	}
	public Integer getIsProxy() {
		return isProxy;
	}
	public void setIsProxy(Integer isProxy) {
		this.isProxy = isProxy;
	}
	public Integer getIsSimulator() {
		return isSimulator;
	}
	public void setIsSimulator(Integer isSimulator) {
		this.isSimulator = isSimulator;
	}
	public Integer getFlag() {
		return flag;
	}
	public void setFlag(Integer flag) {
		this.flag = flag;
	}
	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}
	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	/**
	 * @return the expireTime
	 */
	public Long getExpireTime() {
		return expireTime;
	}
	/**
	 * @param expireTime the expireTime to set
	 */
	public void setExpireTime(Long expireTime) {
		this.expireTime = expireTime;
	}
	/**
	 * @return the isRoot
	 */
	public Integer isRoot() {
		return isRoot;
	}
	/**
	 * @param isRoot the isRoot to set
	 */
	public void setRoot(Integer isRoot) {
		this.isRoot = isRoot;
	}
	/**
	 * @return the isVpn
	 */
	public Integer isVpn() {
		return isVpn;
	}
	/**
	 * @param isVpn the isVpn to set
	 */
	public void setVpn(Integer isVpn) {
		this.isVpn = isVpn;
	}
	/**
	 * @return the isProxy
	 */
	public Integer isAgency() {
		return isProxy;
	}
	/**
	 * @param isAgency the isProxy to set
	 */
	public void setAgency(Integer isAgency) {
		this.isProxy = isAgency;
	}
	/**
	 * @return the isSimulator
	 */
	public Integer isSimulator() {
		return isSimulator;
	}
	/**
	 * @param isSimulator the isSimulator to set
	 */
	public void setSimulator(Integer isSimulator) {
		this.isSimulator = isSimulator;
	}
	/**
	 * @return the platForm
	 */
	public Integer getPlatForm() {
		return platForm;
	}
	/**
	 * @param platForm the platForm to set
	 */
	public void setPlatForm(Integer platForm) {
		this.platForm = platForm;
	}
	/**
	 * @return the phoneNum
	 */
	public String getPhoneNum() {
		return phoneNum;
	}
	/**
	 * @param phoneNum the phoneNum to set
	 */
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	/**
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}
	/**
	 * @param ip the ip to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}
	public Integer getMajorVerNum() {
		return majorVerNum;
	}
	public void setMajorVerNum(Integer majorVerNum) {
		this.majorVerNum = majorVerNum;
	}
	public Integer getMinorVerNum() {
		return minorVerNum;
	}
	public void setMinorVerNum(Integer minorVerNum) {
		this.minorVerNum = minorVerNum;
	}
	public Integer getReverNum() {
		return reverNum;
	}
	public void setReverNum(Integer reverNum) {
		this.reverNum = reverNum;
	}
	public Integer getMnc() {
		return mnc;
	}
	public void setMnc(Integer mnc) {
		this.mnc = mnc;
	}
	public Integer getLac() {
		return lac;
	}
	public void setLac(Integer lac) {
		this.lac = lac;
	}
	public Long getCi() {
		return ci;
	}
	public void setCi(Long ci) {
		this.ci = ci;
	}
	/**
	 * Concatenation prints unset parts as null: major 1, minor 2 and no revision give "1.2.null".
	 */
	public String getVersion() {
		return majorVerNum+"."+minorVerNum+"."+reverNum;
	}
	/**
	 * Same joining for the cell data: mnc 0, lac 4096 and ci unset give "0.4096.null".
	 */
	public String getBaseInfo() {
		return mnc+"."+lac+"."+ci;
	}
    /**
     * 将十六进制形式的IP地址转为点分形式
     *
     * @return 规范化的IP地址
     */
    public String getNormalIp() {
        if (ip == null || ip.isEmpty()) {
            return "0.0.0.0";
        }
        // Each two-character slice is parsed in base 16, so "C0A80001" gives 192, 168, 0 and 1,
        // which becomes 192.168.0.1. Characters after the eighth are ignored. Fewer than eight
        // throw StringIndexOutOfBoundsException, and non-hex characters throw
        // NumberFormatException.
        Integer ip1 = Integer.parseInt(ip.substring(0, 2), 16);
        Integer ip2 = Integer.parseInt(ip.substring(2, 4), 16);
        Integer ip3 = Integer.parseInt(ip.substring(4, 6), 16);
        Integer ip4 = Integer.parseInt(ip.substring(6, 8), 16);
        return ip1 + "." + ip2 + "." + ip3 + "." + ip4;
    }
    
    /**
     * 自定义JSON
     * @return JSON字符串
     */
    public String toStrJson(){
    	// Every value is written inside quotes, so numbers and booleans come out as strings and
    	// unset fields as "null". outerCode, deviceId and phoneNum pass through escapeJson. ip
    	// goes through getNormalIp, so a malformed ip makes this whole method throw. signature,
    	// randomStr and flag are left out.
    	StringBuilder sb = new StringBuilder();
    	sb.append("{").append("\"")
    	.append("errCode").append("\":").append("\"").append(errCode).append("\"")
    	       .append(", ").append("\"").append("outerCode").append("\":").append("\"").append(DfpUtils.escapeJson(outerCode)).append("\"")
    	       .append(", ").append("\"").append("deviceId").append("\":").append("\"").append(DfpUtils.escapeJson(deviceId)).append("\"")
    	       .append(", ").append("\"").append("errMessage").append("\":").append("\"").append(errMessage).append("\"")
	       .append(", ").append("\"").append("expireTime").append("\":").append("\"").append(expireTime).append("\"")
	       .append(", ").append("\"").append("isRoot").append("\":").append("\"").append(isRoot).append("\"")
	       .append(", ").append("\"").append("isVpn").append("\":").append("\"").append(isVpn).append("\"")
	       .append(", ").append("\"").append("isProxy").append("\":").append("\"").append(isProxy).append("\"")
	       .append(", ").append("\"").append("isSimulator").append("\":").append("\"").append(isSimulator).append("\"")
	       .append(", ").append("\"").append("platForm").append("\":").append("\"").append(platForm).append("\"")
	       .append(", ").append("\"").append("phoneNum").append("\":").append("\"").append(DfpUtils.escapeJson(phoneNum)).append("\"")
	       .append(", ").append("\"").append("ip").append("\":").append("\"").append(getNormalIp()).append("\"")
	       .append(", ").append("\"").append("version").append("\":").append("\"").append(getVersion()).append("\"")
	       .append(", ").append("\"").append("isExpire").append("\":").append("\"").append(isExpire).append("\"")
	       .append(", ").append("\"").append("baseInfo").append("\":").append("\"").append(getBaseInfo()).append("\"")
    	.append("}");
    	return sb.toString();
    }
	@Override
	public String toString() {
		// Unlike toStrJson, this lists every field, including signature, randomStr, flag and the
		// raw hex ip.
		return "DfpInfo [deviceId=" + deviceId + ", expireTime=" + expireTime
				+ ", signature=" + signature + ", isRoot=" + isRoot
				+ ", isVpn=" + isVpn + ", isProxy=" + isProxy
				+ ", isSimulator=" + isSimulator + ", platForm=" + platForm
				+ ", phoneNum=" + phoneNum + ", ip=" + ip + ", randomStr="
				+ randomStr + ", isExpire=" + isExpire + ", errCode="
				+ errCode + ", errMessage=" + errMessage + ", outerCode="
				+ outerCode + ", majorVerNum=" + majorVerNum
				+ ", minorVerNum=" + minorVerNum + ", reverNum=" + reverNum
				+ ", mnc=" + mnc + ", lac=" + lac + ", ci=" + ci + ", flag="
				+ flag + "]";
	}
}
