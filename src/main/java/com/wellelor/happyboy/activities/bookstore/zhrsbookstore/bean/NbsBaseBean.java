package com.wellelor.happyboy.activities.bookstore.zhrsbookstore.bean;

/**
 * The reply envelope of the JSON services: success when status (or error) is above 0. data is a
 * JSON string from the appApi service and a JSON value from the bookstore service.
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
