/*
 * Lists the five client platforms the fields can target, each tagged with a byte code from 1 to 5.
 * fromByte maps a code back to its constant, and contains checks a name against the constant
 * names.
 */
package cn.com.dorrario.dfp.utils;

/**
 * 所支持的平台
 */
public enum Platform {
	/**
	 * web网页
	 */
	WEB((byte)1),
	/**
	 * 手机网页
	 */
	WAP((byte)2),
	/**
	 * 安卓客户端
	 */
	AND((byte)3),
	/**
	 * 苹果客户端
	 */
	IOS((byte)4),
	/**
	 * 电脑客户端
	 */
	PC((byte)5);
	
	private byte value=0;
	/**
	 * @param value
	 */
	Platform(byte value) {
		this.value = value;
	}
	public byte getValue(){
		return this.value;
	}
	/**
	 * @param value
	 * @return
	 */
	public static Platform fromByte(byte value){
		 for(Platform item : Platform.values()){
			 if(item.getValue()==value)
				 return item;
		 }
		 // Any code outside 1–5, such as 0 or 6, yields null.
		 return null;
	}
	/**
	 * @param platformName
	 * @return
	 */
	public static boolean contains(String platformName){
		 for(Platform item : Platform.values()){
			 if(item.name().equals(platformName))
				 return true;
		 }
		 return false;
	}
}
