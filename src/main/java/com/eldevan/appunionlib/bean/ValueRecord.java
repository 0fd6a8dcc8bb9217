/*
 * Holds a string key and its value, both null until set; getKey and getValue return exactly what
 * the setters stored.
 */
package com.eldevan.appunionlib.bean;

public class ValueRecord{
	private String key;
	private String value;
	
	public ValueRecord()
	{}
	
	public String getValue() {
		return value;
	}
	public void setPosition(int position) {
	}

	public void setDuration(long duration) 
	{
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setRemark(String remark) {
	}
	
	public void setKey(String key) {
		this.key = key;
	}
}
