/*
 * Serializable record of one service entry: an int Id, the strings ServiceName, Creater and
 * CreateTime, and four float values BuPaiZhong, DianPai, DianZhong and LunZhong, each with a plain
 * getter and setter.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class FMServiceItemBean implements Serializable{
	/**
	 * These floats keep about seven significant digits and default to 0.0 when never set. An unset
	 * value therefore reads the same as a real zero.
	 */
	private float BuPaiZhong;
	private String CreateTime;
	private String Creater;
	private float DianPai;
	private float DianZhong;
	private int Id;
	private float LunZhong;
	private String ServiceName;
	public float getBuPaiZhong() {
		return BuPaiZhong;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public String getCreater() {
		return Creater;
	}
	public float getDianPai() {
		return DianPai;
	}
	public float getDianZhong() {
		return DianZhong;
	}
	public int getId() {
		return Id;
	}
	public float getLunZhong() {
		return LunZhong;
	}
	public String getServiceName() {
		return ServiceName;
	}
	
	public void setBuPaiZhong(float buPaiZhong) {
		BuPaiZhong = buPaiZhong;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public void setCreater(String creater) {
		Creater = creater;
	}
	public void setDianPai(float dianPai) {
		DianPai = dianPai;
	}
	public void setDianZhong(float dianZhong) {
		DianZhong = dianZhong;
	}
	public void setId(int id) {
		Id = id;
	}
	public void setLunZhong(float lunZhong) {
		LunZhong = lunZhong;
	}
	public void setServiceName(String serviceName) {
		ServiceName = serviceName;
	}
	
	
}
