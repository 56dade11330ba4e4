package com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean;

/**
 * The envelope of the JSON APIs: status (> 0 is success), error code, message and the payload,
 * which some APIs send as a JSON string and others as an object.
 */
public class NbsBaseBean {
    private int status;
    private int error;
    private String msg;
    private Object data;

    public int getStatus() {
        return status;
    }

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
