/*
 * Public-field holder pairing an integer code and an error message with an untyped data payload.
 */
package com.wellelor.happyboy.activities.bbs.beans;

public class BbsBasicBean {
    public int code;
    public String errMsg;
    public Object data;
}
