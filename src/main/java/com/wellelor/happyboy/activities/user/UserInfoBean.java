/*
 * Holds one user's account data. UserSettings.userInfo keeps an instance that the user screens
 * read for credentials, integral and amount. The accessors only get and set the fields, with no
 * checks.
 */
package com.wellelor.happyboy.activities.user;

public class UserInfoBean {

	private String UserId;
	private String UserName;
	private String Passwd;
	private String Sex;
	private String Phone;
	private String QQ;
	private String Weixin;
	private String EMail;
	private String Address;
	/**
	 * Points balance. UserIntegralActivity lowers it by ten points for each coin exchanged.
	 */
	private double Integral;
	/**
	 * Coin balance. UserIntegralActivity raises it by one per coin exchanged, alongside Integral.
	 */
	private double Amount;
	private String Problem;
	private String Answer;
	private String CreateTime;
	private String State;
	private String Mode;
	private String NickName;

	/**
	 * Token has accessors but is not part of toString.
	 */
	private String Token;

	public String getAddress() {
		return Address;
	}

	public double getAmount() {
		return Amount;
	}

	public String getAnswer() {
		return Answer;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getEMail() {
		return EMail;
	}

	public double getIntegral() {
		return Integral;
	}

	public String getMode() {
		return Mode;
	}

	public String getNickName() {
		return NickName;
	}

	public String getPasswd() {
		return Passwd;
	}

	public String getPhone() {
		return Phone;
	}

	public String getProblem() {
		return Problem;
	}

	public String getQQ() {
		return QQ;
	}

	public String getSex() {
		return Sex;
	}

	public String getState() {
		return State;
	}

	public String getToken() {
		return Token;
	}

	public String getUserId() {
		return UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public String getWeixin() {
		return Weixin;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public void setEMail(String email) {
		EMail = email;
	}

	public void setIntegral(double integral) {
		Integral = integral;
	}

	public void setMode(String mode) {
		Mode = mode;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public void setPasswd(String passwd) {
		Passwd = passwd;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public void setProblem(String problem) {
		Problem = problem;
	}

	public void setQQ(String qq) {
		QQ = qq;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public void setState(String state) {
		State = state;
	}

	public void setToken(String token) {
		Token = token;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public void setWeixin(String weixin) {
		Weixin = weixin;
	}

	/**
	 * Prints every field except Mode, NickName and Token, including the Passwd value. The labels
	 * differ from the field names, for example Sex is printed as "userSax".
	 */
	@Override
	public String toString() {
		return "UserInfoBean [userId=" + UserId + ", userName=" + UserName
				+ ", userPasswd=" + Passwd + ", userSax=" + Sex
				+ ", userPhone=" + Phone + ", userQQ=" + QQ + ", userWeixin="
				+ Weixin + ", userEMail=" + EMail + ", userAddress=" + Address
				+ ", userIntegral=" + Integral + ", userAmount=" + Amount
				+ ", userProblem=" + Problem + ", userAnswer=" + Answer
				+ ", userCreateTime=" + CreateTime + ", userState=" + State
				+ "]";
	}

}
