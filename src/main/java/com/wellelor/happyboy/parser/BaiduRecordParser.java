/*
 * Turns a JSON array string into a list of RecordBean, one per non-null element, each carrying
 * that element's Record value when it is non-empty.
 */
package com.wellelor.happyboy.parser;

import android.text.TextUtils;

import com.wellelor.happyboy.beans.RecordBean;
import com.wellelor.happyboy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 百科记录
 * 
 * @ClassName: BaiduRecordParser
 */
public class BaiduRecordParser {
	/**
	 * 解析页面数据
	 * 
	 * @Title: getData
	 */
	public ArrayList<RecordBean> getData(String data) {
		List<Map<String, String>> items = JsonUtils.jsonToListMap(data);
		ArrayList<RecordBean> records = new ArrayList<RecordBean>();
		// Null or empty input returns an empty list, but the array has already been parsed on the
		// line above before this check runs.
		if (TextUtils.isEmpty(data)) {
			return records;
		}
		for (Map<String, String> baiMap : items) {
			if (baiMap != null) {
				RecordBean record = new RecordBean();
				if (!TextUtils.isEmpty(baiMap.get("Record"))) {
					record.setRecord(baiMap.get("Record"));
				}
				records.add(record);
			}
		}
		return records;
	}
}
