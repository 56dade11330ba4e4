/*
 * Mutable holder of a user's account data, with a getter and setter for each private field and no
 * checks or derived values. Unlike most beans here, it is not Serializable.
 */
package com.wellelor.happyboy.beans;

public class UserDetailsBean {

    /**
     * Integral and Amount are doubles and read 0.0 when unset.
     */
    private double Integral;
    /**
     * ExpiredTime, TokenExpiredTime and PayTime are longs that nothing here compares with the
     * clock, so a caller must make any such comparison itself.
     */
    private long ExpiredTime;
    private String UserId;
    private double Amount;
    private String Token;
    private String NickName;
    private String UserName;
    private String Mode;
    /**
     * The field is named IsBinding, but its accessors are isBinding and setBinding, so bean tools
     * see a property named binding.
     */
    private boolean IsBinding;
    private long TokenExpiredTime;
    private String Phone;
    private int UserType;
    private long PayTime;

    public double getIntegral() {
        return Integral;
    }

    /**
     * Setters that reuse the field's name as the parameter need this., or the assignment would
     * only set the parameter to itself.
     */
    public void setIntegral(double Integral) {
        this.Integral = Integral;
    }

    public long getExpiredTime() {
        return ExpiredTime;
    }

    public void setExpiredTime(long ExpiredTime) {
        this.ExpiredTime = ExpiredTime;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double Amount) {
        this.Amount = Amount;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getMode() {
        return Mode;
    }

    public void setMode(String mode) {
        Mode = mode;
    }

    public boolean isBinding() {
        return IsBinding;
    }

    public void setBinding(boolean binding) {
        IsBinding = binding;
    }

    public long getTokenExpiredTime() {
        return TokenExpiredTime;
    }

    public void setTokenExpiredTime(long tokenExpiredTime) {
        TokenExpiredTime = tokenExpiredTime;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public long getPayTime() {
        return PayTime;
    }

    public void setPayTime(long payTime) {
        PayTime = payTime;
    }
}
