/*
 * Holds a user ID and password together with the recognition state read for that user. It has
 * three String properties with plain accessors, each null until set.
 */
package com.wellelor.happyboy.model;

/**
 * 
 * 用户信息设置--读取当前识别状态
 *
 */
public class AudioUser {
	private String Passwd;
	private String RecoState;
	private String UserId;
	public String getPasswd() {
		return Passwd;
	}
	public String getRecoState() {
		return RecoState;
	}
	public String getUserId() {
		return UserId;
	}
	public void setPasswd(String strPasswd) {
		this.Passwd = strPasswd;
	}
	public void setRecoState(String strRecoState) {
		this.RecoState = strRecoState;
	}
	public void setUserId(String strUserId) {
		this.UserId = strUserId;
	}
	
	
}
