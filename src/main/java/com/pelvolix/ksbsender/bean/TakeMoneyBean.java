/*
 * One withdrawal: when it was made, the amount and its status, all stored as strings that the
 * withdrawal list adapter shows directly.
 */
package com.pelvolix.ksbsender.bean;

/**
 * 提现记录
 */
public class TakeMoneyBean {
	private String creat_time;// 提现时间
	private String amount;// 提现金额
	private String status;// 提现状态

	public String getCreat_time() {
		return creat_time;
	}

	public void setCreat_time(String creat_time) {
		this.creat_time = creat_time;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
