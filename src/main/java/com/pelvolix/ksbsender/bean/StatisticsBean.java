/*
 * One day's delivery statistics: date, completed orders, kilometres, earnings and abnormal orders,
 * each kept as a string exactly as set.
 */
package com.pelvolix.ksbsender.bean;

/**
 * 送货员数据统计
 */
public class StatisticsBean {
	private String date;// 日期
	/**
	 * Counts and amounts are strings, so nothing here parses, sums or formats them; callers must
	 * convert them before doing arithmetic.
	 */
	private String success_num;// 完成单数
	private String km;// 公里数
	private String money;// 金额
	private String abnomal;// 异常单数

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSuccess_num() {
		return success_num;
	}

	public void setSuccess_num(String success_num) {
		this.success_num = success_num;
	}

	public String getKm() {
		return km;
	}

	public void setKm(String km) {
		this.km = km;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getAbnomal() {
		return abnomal;
	}

	public void setAbnomal(String abnomal) {
		this.abnomal = abnomal;
	}
}
