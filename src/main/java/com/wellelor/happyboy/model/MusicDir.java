/*
 * Describes one directory request: source name, category name, sub-directory index, category index
 * and page number. Every field starts non-null, with Page at "1" and the rest empty.
 */
package com.wellelor.happyboy.model;

/**
 * 超强点播目录数据
 *
 */
public class MusicDir {
	private String SourceName=""; //类型标识
	private String TypeName="";  //分类名称
	private String MainTypeUrl="";  //子目录分类索引
	private String TypeUrl=""; //分类索引
	private String Page="1";  //页号，默认为1

	public String getMainTypeUrl() {
		return MainTypeUrl;
	}

	public String getPage() {
		return Page;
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

	public void setMainTypeUrl(String strMainTypeUrl) {
		// A null argument is ignored, so the earlier value stays in place. The page, type name and
		// type URL setters follow the same rule; setSourceName does not and stores null.
		if (strMainTypeUrl == null) {
			return;
		}
		this.MainTypeUrl = strMainTypeUrl;
	}

	public void setPage(String strPage) {
		if (strPage == null) {
			return;
		}
		this.Page = strPage;
	}

	public void setSourceName(String strSourceName) {
		this.SourceName = strSourceName;
	}

	public void setTypeName(String strTypeName) {
		if (strTypeName == null) {
			return;
		}
		this.TypeName = strTypeName;
	}

	public void setTypeUrl(String strTypeUrl) {
		if (strTypeUrl == null) {
			return;
		}
		this.TypeUrl = strTypeUrl;
	}
	

}
