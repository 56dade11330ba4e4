/*
 * Turns a JSON string into a UserInfoBean by first flattening it to a string-to-string map with
 * JsonUtils.jsonToMap, then copying each known key into its matching setter. Text fields are
 * copied only when present and non-empty, so absent keys leave the bean's defaults in place;
 * Amount and Integral are parsed as doubles.
 */
package com.wellelor.happyboy.parser;

import android.text.TextUtils;

import com.wellelor.happyboy.activities.user.UserInfoBean;
import com.wellelor.happyboy.util.JsonUtils;

import java.util.Map;

public class UserParser {
    /**
     * Returns null only when the map is null; otherwise it returns a bean even if no key matched.
     */
    public UserInfoBean getUserInfo(String json){
        Map<String,String> map = JsonUtils.jsonToMap(json);
        UserInfoBean userInfoBean = null;
        if (map != null){
            userInfoBean = new UserInfoBean();
            // Key lookups are exact and case-sensitive: a "mode" or "Email" key would be ignored,
            // and the "WeiXin" key feeds setWeixin.
            if (!TextUtils.isEmpty(map.get("Mode"))){
                userInfoBean.setMode(map.get("Mode"));
            }
            if (!TextUtils.isEmpty(map.get("UserId"))){
                userInfoBean.setUserId(map.get("UserId"));
            }
            if (!TextUtils.isEmpty(map.get("Address"))){
                userInfoBean.setAddress(map.get("Address"));
            }
            if (!TextUtils.isEmpty(map.get("Answer"))){
                userInfoBean.setAnswer(map.get("Answer"));
            }
            if (!TextUtils.isEmpty(map.get("CreateTime"))){
                userInfoBean.setCreateTime(map.get("CreateTime"));
            }
            if (!TextUtils.isEmpty(map.get("EMail"))){
                userInfoBean.setEMail(map.get("EMail"));
            }
            if (!TextUtils.isEmpty(map.get("UserName"))){
                userInfoBean.setUserName(map.get("UserName"));
            }
            if (!TextUtils.isEmpty(map.get("Passwd"))){
                userInfoBean.setPasswd(map.get("Passwd"));
            }
            if (!TextUtils.isEmpty(map.get("Phone"))){
                userInfoBean.setPhone(map.get("Phone"));
            }
            if (!TextUtils.isEmpty(map.get("Problem"))){
                userInfoBean.setProblem(map.get("Problem"));
            }
            if (!TextUtils.isEmpty(map.get("QQ"))){
                userInfoBean.setQQ(map.get("QQ"));
            }
            if (!TextUtils.isEmpty(map.get("Sex"))){
                userInfoBean.setSex(map.get("Sex"));
            }
            if (!TextUtils.isEmpty(map.get("State"))){
                userInfoBean.setState(map.get("State"));
            }
            if (!TextUtils.isEmpty(map.get("WeiXin"))){
                userInfoBean.setWeixin(map.get("WeiXin"));
            }
            // Each number is parsed in its own try, so an Amount of "12,5" prints a stack trace
            // and leaves amount unset while an Integral of "30" still becomes 30.0.
            try {
                if (!TextUtils.isEmpty(map.get("Amount"))){
                    userInfoBean.setAmount(Double.parseDouble(map.get("Amount")));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                if (!TextUtils.isEmpty(map.get("Integral"))){
                    userInfoBean.setIntegral(Double.parseDouble(map.get("Integral")));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return userInfoBean;
    }
}
