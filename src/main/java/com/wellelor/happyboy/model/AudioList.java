/*
 * Describes one playlist entry: its name, URL, site and source name, the owner's ID and password,
 * a position index and a selected flag. String fields stay null until set; value starts at 0 and
 * select at false.
 */
package com.wellelor.happyboy.model;

import java.io.Serializable;

/**
 * 
 * 歌单列表
 *
 */
public class AudioList implements Serializable {

	/**
	 * The class is Serializable, so instances can be written out whole. The ID is fixed at 1, so
	 * saved forms still deserialize as long as the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String Name;
	private String Passwd;
	private String Site;
	private String SourceName;
	private String Url;
	private String UserId;
	private int value;	//序号位置
	private boolean select;	//是否已选
	
	public String getName() {
		return Name;
	}
	public String getPasswd() {
		return Passwd;
	}
	public boolean isSelect() { //是否已选
		return select;
	}
	public String getSite() {
		return Site;
	}
	public String getSourceName() {
		return SourceName;
	}
	public String getUrl() {
		return Url;
	}
	public String getUserId() {
		return UserId;
	}
	public int getValue() {
		return value;
	}
	public void setName(String strName) {
		this.Name = strName;
	}
	
	public void setPasswd(String strPasswd) {
		this.Passwd = strPasswd;
	}
	public void setSelect(boolean select) { //是否已选
		this.select = select;
	}
	
	public void setSite(String strSite) {
		this.Site = strSite;
	}
	
	public void setSourceName(String strSourceName) {
		this.SourceName = strSourceName;
	}
	
	public void setUrl(String strUrl) {
		this.Url = strUrl;
	}
	
	public void setUserId(String strUserId) {
		this.UserId = strUserId;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
	
}
