/*
 * Carries one courier's name and completed-order count as text, which ComparisonAdapter reads for
 * each ranking row.
 */
package com.pelvolix.ksbsender.bean;

/**
 * 送货员排行界面
 */
public class ComparisonBean {
	private String c_name;// 姓名
	private String total_success;// 送餐单数

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public String getTotal_success() {
		return total_success;
	}

	public void setTotal_success(String total_success) {
		this.total_success = total_success;
	}
}
