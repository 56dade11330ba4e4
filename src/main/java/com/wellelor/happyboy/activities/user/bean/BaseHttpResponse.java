/*
 * Holds a server reply's success flag State, its Data payload and Msg as plain fields.
 * BaseHttpParser fills them, and State stays false when the key is absent.
 */
package com.wellelor.happyboy.activities.user.bean;

public class BaseHttpResponse implements SerializableBean {

    private boolean State;
    private String Data;
    private String Msg;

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
