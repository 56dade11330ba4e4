/*
 * Response envelope; ApiRequestTask treats code 0 as success and passes data on.
 */
package com.wellelor.happyboy.activities.notice.bean;

import com.google.gson.JsonObject;

public class BasicBean {
    public int code;
    public String errMsg;
    public JsonObject data;
}
