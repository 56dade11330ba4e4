/*
 * Serializable holder for one string, Content, with a plain getter and setter.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class BaiduContentBean implements Serializable{
	private String Content;

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}
	
	
}
