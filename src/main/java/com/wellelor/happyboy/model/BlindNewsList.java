/*
 * Request form asking for a news list of one integer type. UserId and Passwd start with preset
 * values, so they are non-null even if never set; TypeId starts at 0.
 */
package com.wellelor.happyboy.model;

public class BlindNewsList {
    private  String  UserId="demo_user";
    private  String  Passwd="YOUR_PASSWORD";
    private  int     TypeId;
    public String getPasswd() {
        return Passwd;
    }
    public void setPasswd(String strPasswd) {
        this.Passwd = strPasswd;
    }
 
    public void setTypeId(int strTypeId) {
        this.TypeId = strTypeId;
    }
    public String getUserId() {
        return UserId;
    }
    public void setUserId(String strUserId) {
        this.UserId = strUserId;
    }

    public int getTypeId() { return TypeId;}

}
