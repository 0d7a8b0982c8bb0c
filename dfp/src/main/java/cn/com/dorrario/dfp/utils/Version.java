package cn.com.dorrario.dfp.utils;

public class Version {
	private int major;
	private int feature;
	private int bugFix;
	private String build;
	public Version(){
		this.major = 0;
		this.feature = 0;
		this.bugFix = 0;
		this.build = "";
	}
	/**
	 * Only two- or three-part strings are read. "1.2" gives 1.2.0, and "1.2.3-beta" drops the
	 * suffix to give 1.2.3. Any other part count leaves every number at 0, and build stays null
	 * with this constructor. A non-numeric part throws NumberFormatException.
	 */
	public Version(String version){
		String[] versionInfo = version.split("\\.");
		if(versionInfo.length==2){
			this.major = Integer.parseInt(versionInfo[0]);
			this.feature = Integer.parseInt(versionInfo[1]);
		}else if(versionInfo.length==3){
			this.major = Integer.parseInt(versionInfo[0]);
			this.feature = Integer.parseInt(versionInfo[1]);
			if(versionInfo[2].indexOf("-") != -1){
				bugFix = Integer.parseInt(versionInfo[2].split("-")[0]);
			}else{
				bugFix = Integer.parseInt(versionInfo[2]);
			}
		}
		
	}
	public Version(String version, String build){
		this(version);
		this.build = build;
	}
	/**
	 * @return the build
	 */
	public String getBuild() {
		return build;
	}

	/**
	 * @param build the build to set
	 */
	public void setBuild(String build) {
		this.build = build;
	}

	/**
	 * @return the major
	 */
	public int getMajor() {
		return major;
	}

	/**
	 * @param major the major to set
	 */
	public void setMajor(int major) {
		this.major = major;
	}

	/**
	 * @return the feature
	 */
	public int getFeature() {
		return feature;
	}

	/**
	 * @param feature the feature to set
	 */
	public void setFeature(int feature) {
		this.feature = feature;
	}

	/**
	 * @return the bugFix
	 */
	public int getBugFix() {
		return bugFix;
	}

	/**
	 * @param bugFix the bugFix to set
	 */
	public void setBugFix(int bugFix) {
		this.bugFix = bugFix;
	}
	public String getVersion(){
		return String.valueOf(getMajor())+"."+String.valueOf(getFeature())+"."+String.valueOf(getBugFix());
	}

	/**
	 * Needs at least two bytes. Major is the low nibble of byte 0, and feature and bugFix are the
	 * high and low nibbles of byte 1, so {0x01, 0x23} gives 1.2.3.
	 */
	public void fromBytes(byte[] bytes) {
		setMajor(bytes[0] & 0x0F);
		setFeature((bytes[1] & 0xF0) >> 4);
		setBugFix(bytes[1] & 0x0F);
	}
}
