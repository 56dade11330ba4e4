/*
 * Builds a list of CloudMemoBean from a JSON array string, one bean per non-null element, setting
 * each field only when its key holds a non-empty string, so absent keys leave the bean's defaults.
 */
package com.wellelor.happyboy.parser;

import android.text.TextUtils;

import com.wellelor.happyboy.activities.cloud.CloudMemoBean;
import com.wellelor.happyboy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 备忘录信息解析类
 * 
 * @ClassName: CloudMemoParser
 */
public class CloudMemoParser {

	public List<CloudMemoBean> getUserInfo(String data) {
		List<Map<String, String>> items = JsonUtils.jsonToListMap(data);
		List<CloudMemoBean> cloudMemoBeans = new ArrayList<CloudMemoBean>();
		for (Map<String, String> item : items) {
			if (null != item) {
				CloudMemoBean cloudMemoBean = new CloudMemoBean();
				if (!TextUtils.isEmpty(item.get("Id"))) {
					// Id goes through Integer.parseInt, so "42" gives 42, while a non-numeric or
					// out-of-int-range value throws NumberFormatException out of getUserInfo.
					cloudMemoBean.setId(Integer.parseInt(item.get("Id")));
				}
				if (!TextUtils.isEmpty(item.get("UserId"))) {
					cloudMemoBean.setUserId(item.get("UserId"));
				}
				if (!TextUtils.isEmpty(item.get("Passwd"))) {
					cloudMemoBean.setPasswd(item.get("Passwd"));
				}
				if (!TextUtils.isEmpty(item.get("Title"))) {
					cloudMemoBean.setTitle(item.get("Title"));
				}
				if (!TextUtils.isEmpty(item.get("Contents"))) {
					cloudMemoBean.setContents(item.get("Contents"));
				}
				if (!TextUtils.isEmpty(item.get("CreateTime"))) {
					cloudMemoBean.setCreateTime(item.get("CreateTime"));
				}
				// A bean is added even when every key was missing or empty.
				cloudMemoBeans.add(cloudMemoBean);
			}
		}
		return cloudMemoBeans;
	}

}
