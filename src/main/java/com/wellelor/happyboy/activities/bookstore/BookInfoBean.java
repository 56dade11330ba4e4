/*
 * Serializable holder for one book's name, source, chapter, position, bookmark, URL, user id and
 * related fields, with plain getters and setters. BookDetailsActivity fills it to add a bookshelf
 * entry and passes it as the "bookInfoBean" Intent extra, which requires it to be Serializable.
 */
package com.wellelor.happyboy.activities.bookstore;

import java.io.Serializable;

public class BookInfoBean implements Serializable{
	/**
	 * Fixed version id, so serialized instances stay readable while fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;
	private int Id;
	private String BookName;
	private String Source;
	private String ChapterName;
	private int Position;
	private String Bookmark;
	private String Url;
	private String UserId;
	/**
	 * Both callers in BookDetailsActivity set this to 1.
	 */
	private int RecoState;
	private String Source_type;
	private String Info_json;

	public String getBookName() {
		return BookName;
	}
	public String getBookmark() {
		return Bookmark;
	}
	public String getChapterName() {
		return ChapterName;
	}
	public int getId() {
		return Id;
	}
	public String getInfo_json() {
		return Info_json;
	}
	public int getPosition() {
		return Position;
	}
	public int getRecoState() {
		return RecoState;
	}
	public String getSource() {
		return Source;
	}
	public String getSource_type() {
		return Source_type;
	}

	public String getUrl() {
		return Url;
	}

	public String getUserId() {
		return UserId;
	}

	public void setBookName(String bookName) {
		BookName = bookName;
	}
	public void setBookmark(String bookmark) {
		Bookmark = bookmark;
	}

	public void setChapterName(String chapterName) {
		ChapterName = chapterName;
	}

	public void setId(int id) {
		Id = id;
	}
	public void setInfo_json(String info_json) {
		Info_json = info_json;
	}

	public void setPosition(int position) {
		Position = position;
	}
	public void setRecoState(int recoState) {
		RecoState = recoState;
	}
	public void setSource(String source) {
		Source = source;
	}
	public void setSource_type(String source_type) {
		Source_type = source_type;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
}
