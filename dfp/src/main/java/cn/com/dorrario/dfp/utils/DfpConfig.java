/*
 * Holds the device fingerprint feature settings as a plain mutable bean. These are a delay time,
 * flags for which fingerprint lengths are accepted, whether verification is skipped, a
 * null-or-random switch and a string of specified outer codes. Values come in through the
 * all-field constructor or the setters and go out through the getters; the class itself acts on
 * none of them.
 */
package cn.com.dorrario.dfp.utils;

/**
 * 设备指纹的特征配置
 */
public class DfpConfig {
	private int delayTime;//延迟时间
	private boolean sup32;//是否接受32位指纹
	private boolean sup64Old;//是否接收老的64指纹
	private boolean sup64;//是否接受64位指纹
	private boolean sup128;//是否接受128位
	private boolean notVerify;//是否不验证指纹
	private boolean nullOrRandom;//为空或采用随机码
	private String specOuterCodes;//指定的外部码
	public int getDelayTime() {
		return delayTime;
	}
	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}
	/**
	 * The only constructor takes every field in declaration order and stores it unchecked, so a
	 * null specOuterCodes is kept as null.
	 */
	public DfpConfig(int delayTime, boolean sup32, boolean sup64Old,
			boolean sup64, boolean sup128, boolean notVerify,
			boolean nullOrRandom, String specOuterCodes) {
		super();
		this.delayTime = delayTime;
		this.sup32 = sup32;
		this.sup64Old = sup64Old;
		this.sup64 = sup64;
		this.sup128 = sup128;
		this.notVerify = notVerify;
		this.nullOrRandom = nullOrRandom;
		this.specOuterCodes = specOuterCodes;
	}
	public boolean isSup32() {
		return sup32;
	}
	public void setSup32(boolean sup32) {
		this.sup32 = sup32;
	}
	public boolean isSup64Old() {
		return sup64Old;
	}
	public void setSup64Old(boolean sup64Old) {
		this.sup64Old = sup64Old;
	}
	public boolean isSup64() {
		return sup64;
	}
	public void setSup64(boolean sup64) {
		this.sup64 = sup64;
	}
	public boolean isSup128() {
		return sup128;
	}
	public void setSup128(boolean sup128) {
		this.sup128 = sup128;
	}
	public boolean isNotVerify() {
		return notVerify;
	}
	public void setNotVerify(boolean notVerify) {
		this.notVerify = notVerify;
	}
	public boolean isNullOrRandom() {
		return nullOrRandom;
	}
	public void setNullOrRandom(boolean nullOrRandom) {
		this.nullOrRandom = nullOrRandom;
	}
	public String getSpecOuterCodes() {
		return specOuterCodes;
	}
	public void setSpecOuterCodes(String specOuterCodes) {
		this.specOuterCodes = specOuterCodes;
	}
	
	@Override
	public String toString() {
		// Lists all eight fields; an unset specOuterCodes prints as the text null.
		return "DfpConfig [delayTime=" + delayTime + ", sup32=" + sup32
				+ ", sup64Old=" + sup64Old + ", sup64=" + sup64 + ", sup128="
				+ sup128 + ", notVerify=" + notVerify + ", nullOrRandom="
				+ nullOrRandom + ", specOuterCodes=" + specOuterCodes + "]";
	}
	
	
}
