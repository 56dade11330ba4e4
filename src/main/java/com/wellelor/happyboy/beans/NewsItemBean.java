/*
 * Serializable record of three public strings: Date, Title and Id.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class NewsItemBean implements Serializable {
	public String Date;
	public String Title;
	public String Id;// 新闻id
}
