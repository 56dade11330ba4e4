/*
 * Serializable holder of two lists, Jt and Zt, of RadioShowDetiBean entries. Those entries are
 * Serializable too, so the whole object graph can be serialized.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class RadioShowBean implements Serializable {
    /**
     * Both lists stay null until a setter assigns them.
     */
    private ArrayList<RadioShowDetiBean> Jt;
    private ArrayList<RadioShowDetiBean> Zt;

    public ArrayList<RadioShowDetiBean> getJt() {
        return Jt;
    }

    public ArrayList<RadioShowDetiBean> getZt() {
        return Zt;
    }

    public void setJt(ArrayList<RadioShowDetiBean> jt) {
        Jt = jt;
    }

    public void setZt(ArrayList<RadioShowDetiBean> zt) {
        Zt = zt;
    }
}
