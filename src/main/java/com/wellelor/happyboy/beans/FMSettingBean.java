/*
 * Serializable name and value setting with its creator, all three kept as strings. Any conversion
 * of Value to another type is left to callers.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class FMSettingBean implements Serializable{
	private String Creater;
	private String Name;
	private String Value;
	
	public String getCreater() {
		return Creater;
	}
	public String getName() {
		return Name;
	}
	public String getValue() {
		return Value;
	}
	
	public void setCreater(String creater) {
		Creater = creater;
	}
	public void setName(String name) {
		Name = name;
	}
	public void setValue(String value) {
		Value = value;
	}

	
	
}
