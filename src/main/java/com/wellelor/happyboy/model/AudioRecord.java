/*
 * Carries one music-recognition record: the recognized audio's name and file URL, and its upload
 * time. It also holds the playlist it belongs to (name, URL, source index and the page the user
 * typed), its position in the on-demand link, the recognition state, and the user's ID and
 * password. Every field is a plain String with no defaults or checks, so unset values read as
 * null.
 */
package com.wellelor.happyboy.model;

/**
 * 
 * 识别音乐记录
 *
 */
public class AudioRecord {
	
	private String AudioName; //音乐名称
	private String AudioUrl; //音频文件URL
	private String CreateTime; //文件上传时间
	private String ListName;  //歌单名称
	/**
	 * Kept as text like every field here; nothing in this class parses it or checks its range, so
	 * non-numeric input is stored as given.
	 */
	private String ListPage;  //用户输入的页码
	private String ListUrl;  //歌单URL
	private String Passwd;  //用户密码
	private String Position;  //在点播链接中的位置
	private String RecoState;  //识别状态
	private String Source;  //歌单索引名称
	private String UserId; //用户名
	
	public String getAudioName() {
		return AudioName;
	}
	public String getAudioUrl() {
		return AudioUrl;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public String getListName() {
		return ListName;
	}
	public String getListPage() {
		return ListPage;
	}
	public String getListUrl() {
		return ListUrl;
	}
	public String getPasswd() {
		return Passwd;
	}
	public String getPosition() {
		return Position;
	}
	public String getRecoState() {
		return RecoState;
	}
	public String getSource() {
		return Source;
	}
	public String getUserId() {
		return UserId;
	}
	public void setAudioName(String strAudioName) {
		this.AudioName = strAudioName;
	}
	
	public void setAudioUrl(String strAudioUrl) {
		this.AudioUrl = strAudioUrl;
	}
	
	public void setCreateTime(String strCreateTime) {
		this.CreateTime = strCreateTime;
	}
	
	public void setListName(String strListName) {
		this.ListName = strListName;
	}
	
	public void setListPage(String strListPage) {
		this.ListPage = strListPage;
	}
	
	public void setListUrl(String strListUrl) {
		this.ListUrl = strListUrl;
	}
	
	public void setPasswd(String strPasswd) {
		this.Passwd = strPasswd;
	}
	
	public void setPosition(String strPosition) {
		this.Position = strPosition;
	}
	
	public void setRecoState(String strRecoState) {
		this.RecoState = strRecoState;
	}
	
	public void setSource(String strSource) {
		this.Source = strSource;
	}
	
	public void setUserId(String strUserId) {
		this.UserId = strUserId;
	}
	

}
