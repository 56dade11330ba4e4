/*
 * Turns a JSON object string into a BaiduContentBean, copying its Content value when present; null
 * or empty input, or a missing or empty Content, yields a bean with nothing set.
 */
package com.wellelor.happyboy.parser;

import android.text.TextUtils;

import com.wellelor.happyboy.beans.BaiduContentBean;
import com.wellelor.happyboy.util.JsonUtils;

import java.util.Map;

/**
 * 百科内容
 * 
 * @ClassName: BaiduContentParser
 */
public class BaiduContentParser {
	/**
	 * 解析页面数据
	 * 
	 * @Title: getData
	 */
	public BaiduContentBean getData(String data) {
		BaiduContentBean content = new BaiduContentBean();
		if (TextUtils.isEmpty(data)) {
			return content;
		}
		Map<String, String> baiMap = JsonUtils.jsonToMap(data);
		// The null check covers jsonToMap handing back no map.
		if ((baiMap != null) && (!TextUtils.isEmpty(baiMap.get("Content")))) {
			content.setContent(baiMap.get("Content"));
		}
		return content;
	}
}
