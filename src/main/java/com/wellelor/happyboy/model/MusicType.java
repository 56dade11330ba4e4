/*
 * Describes a top-level category of a source: identifier, display name, index and a search-mode
 * value. SearchMode is a String rather than a boolean, and this class attaches no meaning to its
 * contents.
 */
package com.wellelor.happyboy.model;

/**
 * 超强点类型
 *
 */
public class MusicType {
	private String SourceName; //类型标识
	private String TypeName; //分类名称
	private String TypeUrl; //分类索引
	private String SearchMode;  //是否支持搜索
	
	public String getSearchMode() {
		return SearchMode;
	}
	public String getSourceName() {
		return SourceName;
	}
	public String getTypeName() {
		return TypeName;
	}
	public String getTypeUrl() {
		return TypeUrl;
	}
	public void setSearchMode(String strSearchMode) {
		this.SearchMode = strSearchMode;
	}
	public void setSourceName(String strSourceName) {
		this.SourceName = strSourceName;
	}
	public void setTypeName(String strTypeName) {
		this.TypeName = strTypeName;
	}
	public void setTypeUrl(String strTypeUrl) {
		this.TypeUrl = strTypeUrl;
	}

}
