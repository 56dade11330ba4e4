/*
 * Turns a JSON array string into a list of BaiduResultBean, one per non-null element, copying
 * Title and Url when each is non-empty.
 */
package com.wellelor.happyboy.parser;

import android.text.TextUtils;

import com.wellelor.happyboy.beans.BaiduResultBean;
import com.wellelor.happyboy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 百科搜索结果
 * 
 * @ClassName: BaiduResultParser
 */
public class BaiduResultParser {
	/**
	 * 解析页面数据
	 * 
	 * @Title: getData
	 */
	public ArrayList<BaiduResultBean> getData(String data) {
		List<Map<String, String>> items = JsonUtils.jsonToListMap(data);
		ArrayList<BaiduResultBean> baiResults = new ArrayList<BaiduResultBean>();
		// Null elements are skipped, so the result may be shorter than the parsed array; a bean is
		// still added when both Title and Url are absent.
		for (Map<String, String> baiMap : items) {
			if (baiMap != null) {
				BaiduResultBean br = new BaiduResultBean();
				if (!TextUtils.isEmpty(baiMap.get("Title"))) {
					br.setTitle(baiMap.get("Title"));
				}
				if (!TextUtils.isEmpty(baiMap.get("Url"))) {
					br.setUrl(baiMap.get("Url"));
				}
				baiResults.add(br);
			}
		}
		return baiResults;
	}
}
