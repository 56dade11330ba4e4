/*
 * Turns a JSON object into a BaseHttpResponse by copying State, Data and Msg, each only when its
 * key is present. A missing key leaves that field at its default (false or null). A JSONException
 * from a typed getter propagates to the caller.
 */
package com.wellelor.happyboy.activities.user.parser;

import com.wellelor.happyboy.activities.user.bean.BaseHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpParser extends AbstractParser<BaseHttpResponse> {

    @Override
    public BaseHttpResponse parser(JSONObject jsonObject) throws JSONException {
        BaseHttpResponse baseHttpResponse = new BaseHttpResponse();
        if (jsonObject.has("State")) {
            baseHttpResponse.setState(jsonObject.getBoolean("State"));
        }
        // For {"State":true,"Msg":"ok"} the result has State true, Msg "ok" and Data null.
        if (jsonObject.has("Data")) {
            baseHttpResponse.setData(jsonObject.getString("Data"));
        }
        if (jsonObject.has("Msg")) {
            baseHttpResponse.setMsg(jsonObject.getString("Msg"));
        }
        return baseHttpResponse;
    }

}
