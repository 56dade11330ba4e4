/*
 * Serializable result carrying a Data string, a Msg string and a boolean State, with isState
 * following the boolean getter naming.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class UrlResultBean implements Serializable {
    private String Data;
    private String Msg;
    /**
     * State is a primitive boolean, so an unset result reads false rather than null.
     */
    private boolean State;

    public String getData() {
        return Data;
    }

    public String getMsg() {
        return Msg;
    }

    public boolean isState() {
        return State;
    }

    public void setData(String data) {
        Data = data;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public void setState(boolean state) {
        State = state;
    }
}
