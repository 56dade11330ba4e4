/*
 * Serializable summary that carries a list of StatisticalContentBean rows together with two float
 * totals.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class StatisticalBean implements Serializable {
    private ArrayList<StatisticalContentBean> List;
    /**
     * SumAmount and SumQty are set independently of List and are never recomputed from its rows,
     * so they keep whatever value was last assigned.
     */
    private float SumAmount;
    private float SumQty;

    public ArrayList<StatisticalContentBean> getList() {
        return List;
    }

    public float getSumAmount() {
        return SumAmount;
    }

    public float getSumQty() {
        return SumQty;
    }

    public void setList(ArrayList<StatisticalContentBean> list) {
        List = list;
    }

    public void setSumAmount(float sumAmount) {
        SumAmount = sumAmount;
    }

    public void setSumQty(float sumQty) {
        SumQty = sumQty;
    }
}
