/*
 * Builds a list of BookInfoBean from a JSON array string, one per non-null element, leaving all
 * field mapping to JsonUtils2 rather than copying keys one by one.
 */
package com.wellelor.happyboy.parser;

import com.wellelor.happyboy.activities.bookstore.BookInfoBean;
import com.wellelor.happyboy.util.JsonUtils;

import app.util.JsonUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图书信息解析类
 * 
 * @ClassName: BookInfoParser
 */
public class BookInfoParser {

	/**
	 * Null elements are dropped, so the list can be shorter than the parsed array.
	 */
	public List<BookInfoBean> getUserInfo(String data) {
		List<Map<String, String>> items = JsonUtils.jsonToListMap(data);
		List<BookInfoBean> bookInfoBeans = new ArrayList<BookInfoBean>();
		for (Map<String, String> item : items) {
			if (null != item) {
				// 先转回 JSON 再映射为 BookInfoBean
				bookInfoBeans.add(JsonUtils2.fromJson(
						JsonUtils2.toJson(item), BookInfoBean.class));
			}
		}
		return bookInfoBeans;
	}

}
