/*
 * Carries one public text string, with no methods or checks.
 */
package com.wellelor.happyboy.beans;

public class NewsDetailBean {
	public String text;
}
