/*
 * Holds three strings for a user account: token, nickname and sex. UserAccountParser sets them
 * through the setters, and any field whose key is absent from the JSON stays null.
 */
package com.wellelor.happyboy.activities.user.bean;

public class UserAccountBean implements SerializableBean {

    private String Token;
    private String NickName;
    private String Sex;

    public String getNickName() {
        return NickName;
    }

    public String getSex() {
        return Sex;
    }

    public String getToken() {
        return Token;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public void setToken(String token) {
        Token = token;
    }

}
