/*
 * Serializable record of one financial entry: a float Amount, an int Id, and strings for
 * CreateTime, Remark, Creater and TypeName, with plain accessors.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;

public class FinancialContentBean implements Serializable{
	/**
	 * Amount is a float, so 123456.78 is stored as 123456.78125; precision runs out near seven
	 * significant digits.
	 */
	private float Amount;
	private int Id;
	private String CreateTime;
	private String Remark;
	private String Creater;
	private String TypeName;

	public float getAmount() {
		return Amount;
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

	public String getRemark() {
		return Remark;
	}

	public String getTypeName() {
		return TypeName;
	}


	public void setAmount(float amont) {
		Amount = amont;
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

	public void setRemark(String remark) {
		Remark = remark;
	}

	public void setTypeName(String typeName) {
		TypeName= typeName;
	}
	
}
