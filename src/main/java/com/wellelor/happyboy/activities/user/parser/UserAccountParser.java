/*
 * Turns a JSON object into a UserAccountBean by copying Sex, NickName and Token, each only when
 * its key is present, so absent keys leave null fields. Typed-getter JSONExceptions propagate out.
 */
package com.wellelor.happyboy.activities.user.parser;

import com.wellelor.happyboy.activities.user.bean.UserAccountBean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountParser extends AbstractParser<UserAccountBean> {

    @Override
    public UserAccountBean parser(JSONObject jsonObject) throws JSONException {
        UserAccountBean userAccountBean = new UserAccountBean();
        if (jsonObject.has("Sex")) {
            userAccountBean.setSex(jsonObject.getString("Sex"));
        }
        // For {"NickName":"a"} the result has NickName "a", while Sex and Token stay null.
        if (jsonObject.has("NickName")) {
            userAccountBean.setNickName(jsonObject.getString("NickName"));
        }
        if (jsonObject.has("Token")) {
            userAccountBean.setToken(jsonObject.getString("Token"));
        }
        return userAccountBean;
    }

}
