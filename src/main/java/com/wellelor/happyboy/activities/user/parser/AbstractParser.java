package com.wellelor.happyboy.activities.user.parser;

import com.wellelor.happyboy.activities.user.bean.SerializableBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单的json解析的封装。便于解析json对应的object
 * 
 */
public abstract class AbstractParser<T extends SerializableBean> {
    /**
     * 将对应的jsonObject其转变成对应的实体对象
     */
    public abstract T parser(JSONObject jsonObject) throws JSONException;
}
