/*
 * Serializable memo record holding contents, creation time, id, password, title and user id.
 * MemoActivity passes it between screens as an Intent extra, and it is also turned into JSON for
 * the memo SOAP calls.
 */
package com.wellelor.happyboy.activities.cloud;

import java.io.Serializable;

/**
 * 云便签信息
 */
public class CloudMemoBean implements Serializable {

	/**
	 * Needed because the bean travels as a Serializable Intent extra under "keyContent" from
	 * MemoActivity to MemoEditActivity.
	 */
	private static final long serialVersionUID = 1L;
	private String Contents;
	private String CreateTime;
	private int Id;
	private String Passwd;
	private String Title;
	private String UserId;

	public String getContents() {
		return Contents;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public int getId() {
		return Id;
	}

	public String getPasswd() {
		return Passwd;
	}

	public String getTitle() {
		return Title;
	}

	public String getUserId() {
		return UserId;
	}

	public void setContents(String Contents) {
		this.Contents = Contents;
	}

	public void setCreateTime(String CreateTime) {
		this.CreateTime = CreateTime;
	}

	public void setId(int Id) {
		this.Id = Id;
	}

	public void setPasswd(String Passwd) {
		this.Passwd = Passwd;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public void setUserId(String UserId) {
		this.UserId = UserId;
	}

}
