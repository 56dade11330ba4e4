/*
 * Groups lists of express company codes, waybill numbers and items. Each list starts as an empty
 * ArrayList, so a caller can add to it without a null check.
 */
package com.wellelor.happyboy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 快递单号
 *
 */
public class BillNo {
    /**
     * 快递公司代号
     */
    public List<String> expressCo = new ArrayList<>();
    /**
     * 运单号
     */
    public List<String> billNo = new ArrayList<>();

    /**
     * Returns the stored list itself, so adding to it changes this object; the setters replace the
     * reference instead of copying.
     */
    public List<String> getBillNo() {
        return billNo;
    }

    public List<String> getExpressCo() {
        return expressCo;
    }

    public void setBillNo(List<String> billNo) {
        this.billNo = billNo;
    }

    public void setExpressCo(List<String> expressCo) {
        this.expressCo = expressCo;
    }

    public List<String> items = new ArrayList<>();

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}
