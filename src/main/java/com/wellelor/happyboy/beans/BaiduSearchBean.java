/*
 * Serializable holder of Content text and an int Page; Page reads 0 until setPage is called.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class BaiduSearchBean implements Serializable{
	private String Content;
	private int Page;
	
	public String getContent() {
		return Content;
	}
	public int getPage() {
		return Page;
	}
	
	public void setContent(String content) {
		Content = content;
	}
	public void setPage(int page) {
		Page = page;
	}
	
	
}
