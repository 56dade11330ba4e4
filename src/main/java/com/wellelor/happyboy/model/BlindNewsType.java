/*
 * Request form holding user credentials and an integer mode. UserId and Passwd start with preset
 * values, so they are non-null even if never set; Mode defaults to 0.
 */
package com.wellelor.happyboy.model;

public class BlindNewsType {
    private  String  UserId="demo_user";
    private  String  Passwd="YOUR_PASSWORD";
    private  int     Mode;

    public String getPasswd() {
        return Passwd;
    }

    public int getMode() {
        return Mode;
    }

    public String getUserId() {
        return UserId;
    }

   public void setPasswd(String strPasswd) {
        this.Passwd = strPasswd;
    }

    public void setMode(int strMode) {
        this.Mode = strMode;
    }

    public void setUserId(String strUserId) {
        this.UserId = strUserId;
    }

}
