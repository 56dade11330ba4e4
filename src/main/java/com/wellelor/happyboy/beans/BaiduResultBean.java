/*
 * Serializable pair of strings, Title and Url, read and set through plain accessors; both start
 * null.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class BaiduResultBean implements Serializable{
	private String Title;
	private String Url;

	public String getTitle() {
		return Title;
	}

	public String getUrl() {
		return Url;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setUrl(String url) {
		Url = url;
	}
	
	
}
