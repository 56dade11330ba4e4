/*
 * Holds the four values sent when submitting an audio file URL for recognition: audio URL,
 * password, recognition state and user ID. These are plain String accessors with no defaults or
 * checks, so unset fields read as null.
 */
package com.wellelor.happyboy.model;

/**
 * 
 * 发送音频识别URL
 */
public class AudioForm {
	private String AudioUrl;
	private String Passwd;
	private String RecoState;
	private String UserId;

	public String getAudioUrl() {
		return AudioUrl;
	}

	public String getPasswd() {
		return Passwd;
	}

	public String getRecoState() {
		return RecoState;
	}

	public String getUserId() {
		return UserId;
	}

	public void setAudioUrl(String strAudioUrl) {
		this.AudioUrl = strAudioUrl;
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
