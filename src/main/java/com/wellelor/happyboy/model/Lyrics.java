/*
 * Pairs a playlist type's display name with its source identifier; both are plain Strings, null
 * until set.
 */
package com.wellelor.happyboy.model;

/**
 * 流行歌单
 *
 */
public class Lyrics {
	
	private String Name; //类型名称
	private String SourceName; //类型标识
	public String getName() {
		return Name;
	}
	public String getSourceName() {
		return SourceName;
	}
	public void setName(String strName) {
		this.Name = strName;
	}
	public void setSourceName(String strSourceName) {
		this.SourceName = strSourceName;
	}

}
