/*
 * Serializable statistics row, holding float Amount and Qty values, three int ids, mode strings,
 * creator, time and remark, each with a plain getter and setter.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class StatisticalContentBean implements Serializable {
    /**
     * Amount and Qty are floats, so adding many rows can build up rounding error; for example,
     * 0.1f added ten times does not equal exactly 1.0f.
     */
    private float Amount;
    /**
     * BellId, Id and ServiceId are ints that read 0 when unset, while the string fields read null.
     */
    private int BellId;
    /**
     * BellMode and Mode are both strings here, whereas PaymentTypeBean stores its Mode as an int.
     */
    private String BellMode;
    private String CreateTime;
    private String Creater;
    private int Id;
    private String Mode;
    private float Qty;
    private String Remark;
    private int ServiceId;
    private String ServiceName;

    public float getAmount() {
        return Amount;
    }

    public int getBellId() {
        return BellId;
    }

    public String getBellMode() {
        return BellMode;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getCreater() {
        return Creater;
    }

    public int getId() {
        return Id;
    }

    public String getMode() {
        return Mode;
    }

    public float getQty() {
        return Qty;
    }

    public String getRemark() {
        return Remark;
    }

    public int getServiceId() {
        return ServiceId;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public void setAmount(float amount) {
        Amount = amount;
    }

    public void setBellId(int bellId) {
        BellId = bellId;
    }

    public void setBellMode(String bellMode) {
        BellMode = bellMode;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public void setCreater(String creater) {
        Creater = creater;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setMode(String mode) {
        Mode = mode;
    }

    public void setQty(float qty) {
        Qty = qty;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public void setServiceId(int serviceId) {
        ServiceId = serviceId;
    }

    public void setServiceName(String serviceName) {
        ServiceName = serviceName;
    }
}
