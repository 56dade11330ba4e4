/*
 * Serializable record of a payment type, with a getter and setter for each private field and no
 * validation or derived values.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class PaymentTypeBean implements Serializable {
    private String CreateTime;
    private String Creater;
    /**
     * Id and Mode are primitive ints, so an instance whose values were never set reads 0 for both
     * rather than null.
     */
    private int Id;
    private int Mode;
    private String Name;

    public String getCreateTime() {
        return CreateTime;
    }

    public String getCreater() {
        return Creater;
    }

    public int getId() {
        return Id;
    }

    public int getMode() {
        return Mode;
    }

    public String getName() {
        return Name;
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

    public void setMode(int mode) {
        Mode = mode;
    }

    public void setName(String name) {
        Name = name;
    }
}
