/*
 * Public fields status, msg, error and an item list, read and written directly.
 */
package com.wellelor.happyboy.beans;

import java.util.ArrayList;

/**
 * 返回json 根实体类
 */

public class BaseRadio3Bean {
    public int status;
    public String msg;  //提示消息
    public int error;
    public ArrayList<Radio3ItemBean> data;

}
