/*
 * Keeps the current user in a static field and stores user data as JSON strings in the "user"
 * SharedPreferences file. getUserInfo reloads userInfo from the USER_INFO key and replaces the
 * cached value, while saveUserInfo either writes the cached value back or clears the file when
 * automatic login is off. User details live under their own key, and the bbs token under a literal
 * key in the same file.
 */
package com.wellelor.happyboy.activities.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellelor.happyboy.beans.UserDetailsBean;
import com.wellelor.happyboy.parser.UserParser;
import com.wellelor.happyboy.util.JsonUtils;
import com.wellelor.lib.utils.SPUtils;

import app.util.JsonUtils2;

public class UserSettings {
    // 共享到用户
    public static final String SHARED_USER = "user";
    public static final String USER_INFO = "user_info";
    public static final String USER_INFO_DETAILS = "user_info_details";
    public static final String USER_LOGIN_IS_AUTOMATIC = "USER_LOGIN_AUTOMATIC";

    /**
     * Shared in memory across screens; saveUserInfo writes nothing when it is null.
     */
    public static UserInfoBean userInfo;


    public static UserDetailsBean getUserDetails(Context context) {
        // Opened with MODE_MULTI_PROCESS here, while the other helpers go through SPUtils with the
        // file name.
        SharedPreferences shared = context.getSharedPreferences(SHARED_USER,
                Context.MODE_MULTI_PROCESS);
        String json = (String) SPUtils.get(shared,USER_INFO_DETAILS, "");
        return JsonUtils2.fromJson(json, UserDetailsBean.class);
    }

    public static void saveUserDetails(Context context, UserDetailsBean details) {
        SharedPreferences shared = context.getSharedPreferences(SHARED_USER,
                Context.MODE_MULTI_PROCESS);
        SPUtils.put(shared, USER_INFO_DETAILS, JsonUtils.toJson(details));
    }

    public static void saveUserInfo(Context context){
        // Defaults to keeping automatic login.
        saveUserInfo(context,true);
    }

    public static void saveUserInfo(Context context,boolean isAutomatic){
        // Calls SPUtils.clear on the whole "user" file rather than removing one key.
        if(!isAutomatic)//不自动登录
            SPUtils.clear(context, SHARED_USER);
        else if (userInfo != null)
            SPUtils.put(context, SHARED_USER, USER_INFO, JsonUtils.toJson(userInfo));
    }

    /**
     * 保存bbs的token
     */
    public static void setBbsUserToken(Context context, String token) {
        SPUtils.put(context, SHARED_USER, "bbs_user_token", token);
    }

    public static String getBbsUserToken(Context context){
        return (String) SPUtils.get(context, SHARED_USER,"bbs_user_token", "");
    }

    public static UserInfoBean getUserInfo(Context context){
        UserInfoBean user = new UserParser().getUserInfo((String) SPUtils.get(context, SHARED_USER, USER_INFO, ""));
        // Overwrites the cached value with whatever the parser returns.
        userInfo = user;
        return user;
    }
}
