package cn.com.dorrario.dfp.utils;

/**
 * Plain holder; none of the setters check their values.
 */
public class SimpleDfpInfo {
	/**
	 * 设备指纹
	 */
	private String deviceId;
	/**
	 * 过期日期
	 */
	private Long expireTime;
	/**
	 * 签名
	 */
	private String signature;
	/**
	 * 是否模拟器
	 */
	private Integer isSimulator;
	/**
	 * 接口版本
	 */
	private Integer version;
	/**
	 * 是否过期了
	 */
	private boolean isExpire;
	
	/**
	 * 错误码
	 */
	private Integer errCode;
	/**
	 * 错误信息
	 */
	private String errMessage;
	
	/**
	 * 外部码
	 */
	private String outerCode;
	/**
	 * @return the errMessage
	 */
	public String getErrMessage() {
		return errMessage;
	}
	/**
	 * @param errMessage the errMessage to set
	 */
	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}
	/**
	 * @return the outerCode
	 */
	public String getOuterCode() {
		return outerCode;
	}
	/**
	 * @param outerCode the outerCode to set
	 */
	public void setOuterCode(String outerCode) {
		this.outerCode = outerCode;
	}
	/**
	 * @return the isExpire
	 */
	public boolean isExpire() {
		return isExpire;
	}
	/**
	 * @param isExpire the isExpire to set
	 */
	public void setExpire(boolean isExpire) {
		this.isExpire = isExpire;
	}
	/**
	 * @return the isSimulator
	 */
	public Integer getIsSimulator() {
		return isSimulator;
	}
	/**
	 * @param isSimulator the isSimulator to set
	 */
	public void setIsSimulator(Integer isSimulator) {
		this.isSimulator = isSimulator;
	}
	/**
	 * @return the version
	 */
	public Integer getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(Integer version) {
		this.version = version;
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
	 * @return the signature
	 */
	public String getSignature() {
		return signature;
	}
	/**
	 * @param signature the signature to set
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	/**
	 * @return the isSimulator
	 */
	public Integer isSimulator() {
		// Reads the same field as getIsSimulator. setSimulator and setIsSimulator likewise write
		// that one field, so either pair may be used.
		return isSimulator;
	}
	/**
	 * @param isSimulator the isSimulator to set
	 */
	public void setSimulator(Integer isSimulator) {
		this.isSimulator = isSimulator;
	}
	
	/**
	 * @return the errCode
	 */
	public Integer getErrCode() {
		return errCode;
	}
	/**
	 * @param errCode the errCode to set
	 */
	public void setErrCode(Integer errCode) {
		this.errCode = errCode;
	}
	/**
	 * @return
	 */
	public String toStrJson() {
		// Every value, numbers included, is written as a quoted JSON string, and a null field
		// appears as the quoted text "null". outerCode and deviceId, which come from the client, are
		// escaped; the other values go in as they are, so a quote inside errMessage appears in the
		// output unchanged. signature, version and isExpire are left out here but appear in toString.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"outerCode\":\"").append(DfpUtils.escapeJson(outerCode)).append("\"");
		sb.append(", \"deviceId\":\"").append(DfpUtils.escapeJson(deviceId)).append("\"");
		sb.append(", \"expireTime\":\"").append(expireTime).append("\"");
		sb.append(", \"errCode\":\"").append(errCode).append("\"");
		sb.append(", \"errMessage\":\"").append(errMessage).append("\"");
		sb.append(", \"isSimulator\":\"").append(isSimulator).append("\"");
		sb.append("}");
		return sb.toString();
	}
	@Override
	public String toString() {
		return "SimpleDfpInfo [deviceId=" + deviceId
				+ ", expireTime=" + expireTime + ", signature="
				+ signature + ", isSimulator=" + isSimulator + ", version="
				+ version + ", isExpire=" +isExpire+ ", errCode=" +errCode +", errMessage=" +errMessage + ", outerCode=" +outerCode+ "]";
	}
	
}
