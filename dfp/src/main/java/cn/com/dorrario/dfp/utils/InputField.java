package cn.com.dorrario.dfp.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Equality and hashCode use only name and value, while compareTo orders by name alone. Two fields
 * with the same name and different values compare as 0 yet are unequal, so a sorted set or map
 * keeps only one of them.
 */
public class InputField implements Serializable, Comparable<InputField>, Cloneable {

	private static final long serialVersionUID = -2464080212978496622L;
	/**
	 * 最高可能性
	 */
	public static short MAX_POSSBILITY = 10000;
	/**
	 * 域名称
	 */
	private String name;
	/**
	 * 域备注
	 */
	private String memo;
	/**
	 * 可能性
	 */
	private short possibility = 0;
	/**
	 * 域的值
	 */
	private String value;
	/**
	 * 是否为生成值
	 */
	private boolean generate=false;
	/**
	 * 支持的平台
	 */
	private Collection<Platform> platforms = new ArrayList<Platform>();
	/**
	 * 正则表达式
	 */
	private Pattern pattern;
	/**
	 * 是否必须有值
	 */
	private boolean required = false;
	/**
	 * 是否需要在传输中也必须要有值
	 */
	private boolean asInner = false;
	/**
	 * 是否观察者
	 */
	private boolean observer = false;
	/**
	 * 是否参与hash值计算
	 */
	private boolean hashStore = true;
	/**
	 * 是否一定需要进行校验
	 */
	private boolean hashCheck = true;
	/**
	 * 如果为true，表示此可选域需要观察的域
	 */
	private String observerTarget;
	/**
	 * 如果为true，表示此可选域需要观察域的值
	 */
	private Collection<String> observerValue = new ArrayList<String>();
	/**
	 * 是否为其他域的补充域
	 */
	private String from;
	/**
	 * 过期的时间段
	 */
	private long expireTime = -1;
	
	/**
	 * @return the hashCheck
	 */
	public boolean isHashCheck() {
		return hashCheck;
	}
	/**
	 * @param hashCheck the hashCheck to set
	 */
	public void setHashCheck(boolean hashCheck) {
		this.hashCheck = hashCheck;
	}
	/**
	 * @return the expireTime
	 */
	public long getExpireTime() {
		// Stays at -1 unless set through the setter or copied by clone.
		return expireTime;
	}
	/**
	 * @param expireTime the expireTime to set
	 */
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	/**
	 * @return the observerValue
	 */
	public Collection<String> getObserverValue() {
		return observerValue;
	}
	/**
	 * @param observerValue the observerValue to set
	 */
	public void setObserverValue(Collection<String> observerValue) {
		this.observerValue = observerValue;
	}
	/**
	 * @return the observerTarget
	 */
	public String getObserverTarget() {
		return observerTarget;
	}
	/**
	 * @param observerTarget the observerTarget to set
	 */
	public void setObserverTarget(String observerTarget) {
		this.observerTarget = observerTarget;
	}
	/**
	 * @return the hashStore
	 */
	public boolean isHashStore() {
		return hashStore;
	}
	/**
	 * @param hashStore the hashStore to set
	 */
	public void setHashStore(boolean hashStore) {
		this.hashStore = hashStore;
	}
	/**
	 * @return the observer
	 */
	public boolean isObserver() {
		return observer;
	}
	/**
	 * @param observer the observer to set
	 */
	public void setObserver(boolean observer) {
		this.observer = observer;
	}
	/**
	 * @return the from
	 */
	public String getFrom() {
		return from;
	}
	/**
	 * @param from the from to set
	 */
	public void setFrom(String from) {
		this.from = from;
	}
	/**
	 * @param asInner the asInner to set
	 */
	public void setAsInner(boolean asInner) {
		this.asInner = asInner;
	}
	/**
	 * @return the asInner
	 */
	public boolean isAsInner() {
		return asInner;
	}
	/**
	 * @return the required
	 */
	public boolean isRequired() {
		return required;
	}
	/**
	 * @param required the required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}
	/**
	 * @param pattern the pattern to set
	 */
	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}
	
	/**
	 * @param patternStr the pattern to set; ignored when null or empty
	 */
	public void setPattern(String patternStr) {
		// A null or empty string leaves any earlier pattern in place instead of clearing it. An
		// invalid expression throws PatternSyntaxException from compile.
		if (null==patternStr||patternStr.length()==0)
			return;
		this.pattern = Pattern.compile(patternStr);
	}
	/**
	 * @return the pattern
	 */
	public Pattern getPattern() {
		return pattern;
	}
	/**
	 * @return the generate
	 */
	public boolean isGenerate() {
		return generate;
	}
	/**
	 * @param generateValue the generate to set
	 */
	public void setGenerate(boolean generateValue) {
		this.generate = generateValue;
	}
	/**
	 * @param platforms the platforms to set
	 */
	public void setPlatforms(Collection<Platform> platforms) {
		this.platforms = platforms;
	}
	/**
	 * @return the platforms
	 */
	public Collection<Platform> getPlatforms() {
		return platforms;
	}
	public InputField() {
	}
	/**
	 * @param name
	 * @param value
	 */
	public InputField(String name, String value) {
		setName(name);
		setValue(value);
	}
	/**
	 * @param name
	 * @param possibility
	 */
	public InputField(String name, short possibility) {
		super();
		setName(name);
		setPossibility(possibility);
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the memo
	 */
	public String getMemo() {
		return memo;
	}
	/**
	 * @param memo the memo to set
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}
	/**
	 * @return the possibility
	 */
	public short getPossibility() {
		return possibility;
	}
	/**
	 * @param possibility the possibility to set
	 */
	public void setPossibility(short possibility) {
		this.possibility = possibility;
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only name and value feed the hash, matching equals. Changing either one while the object
		// sits in a hash set or map makes it unreachable there.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InputField other = (InputField) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

	/**
	 * 获取key-value字符串
	 * @return
	 */
	public String getKvString(){
		// Null and empty parts both print as nothing. Name "ua" with a null value gives "ua=", and
		// two null parts give "=".
		return (name==null || name.isEmpty()? "" : name)
				+ "=" 
				+ (value==null || value.isEmpty()? "" : value);
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("name=").append(name);
		sb.append(", required=").append(required);
		// A missing pattern prints as an empty string, while the other null fields print "null".
		sb.append(", pattern=").append(pattern==null?"":pattern.toString());
		sb.append(", memo=").append(memo);
		sb.append(", possibility=").append(possibility);
		sb.append(", value=").append(value);
		sb.append(", generate=").append(generate);
		sb.append(", platforms=").append(platforms);
		sb.append(", asInner=").append(asInner);
		sb.append(", observer=").append(observer);
		sb.append(", observerTarget=").append(observerTarget);
		sb.append(", observerValue=").append(observerValue);
		sb.append(", hashStore=").append(isHashStore());
		sb.append(", hashCheck=").append(isHashCheck());
		sb.append(", expireTime=").append(getExpireTime());
		
		sb.append("}");
		return sb.toString();
	}
	@Override
	public int compareTo(InputField o) {
		// Both names must be non-null; a null name on either side throws NullPointerException.
		return this.getName().compareTo(o.getName());
	}
	@Override
	public InputField clone(){
		InputField element= new InputField(name,possibility);
		element.setMemo(memo);
		// The platforms and observerValue collections are the same objects in both copies, so
		// adding to one copy's list changes the other's as well.
		element.setPlatforms(platforms);
		element.setGenerate(isGenerate());
		element.setValue(value);
		element.setRequired(isRequired());
		// getPattern returns a Pattern, so the Pattern overload is chosen. A null pattern is
		// copied as null, without the empty-string check of the String overload.
		element.setPattern(getPattern());
		element.setAsInner(isAsInner());
		element.setObserver(isObserver());
		element.setObserverTarget(getObserverTarget());
		element.setObserverValue(getObserverValue());
		element.setHashStore(isHashStore());
		element.setHashCheck(isHashCheck());
		element.setExpireTime(getExpireTime());
		element.setFrom(getFrom());
		return  element;
	}

}
