/*
 * Mutable holder pairing an integer code with a display label and an optional title; the
 * two-argument constructor sets code and label, while title stays null until setTitle is called.
 */
package com.eldevan.appunionlib.bean;

public class CodedLabel{

	private int code;
	private String label;
	private String title;
	
	public CodedLabel()
	{};
	
	public CodedLabel(int code, String label)
	{
		this.code = code;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
	
	public void setCode(int code) {
		this.code = code;
	}

	public void setNote(String note) {
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCode() {
		return code;
	}
}
