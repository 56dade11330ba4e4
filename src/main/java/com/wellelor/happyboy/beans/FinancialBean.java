/*
 * Serializable summary with float Income and Expenditure totals and a list of FinancialContentBean
 * entries. The totals are stored, not computed from the list here.
 */
package com.wellelor.happyboy.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class FinancialBean implements Serializable{
	private float Expenditure;
	private float Income;
	private ArrayList<FinancialContentBean> List;
	public float getExpenditure() {
		return Expenditure;
	}
	public float getIncome() {
		return Income;
	}
	/**
	 * Returns the held list itself, so changes made through it show up in this bean; it is null
	 * until setList runs.
	 */
	public ArrayList<FinancialContentBean> getList() {
		return List;
	}
	
	public void setExpenditure(float expenditure) {
		Expenditure = expenditure;
	}
	public void setIncome(float income) {
		Income = income;
	}
	public void setList(ArrayList<FinancialContentBean> list) {
		List = list;
	}
	
	
}
