/*
 * Pair of label and value strings; the label has a getter and setter, the value only a setter.
 */
package com.calretor.videoeditor.bean;

public class LabelValueBean {
	private String label;
	private String value;
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
