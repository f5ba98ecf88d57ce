/*
 * Holds one courier's profile as plain strings: ID, phone, name, company, station, bank card
 * number and bank, ID card number and ID card photo. Setters store values as given, with no
 * parsing, trimming or checks. Any field may therefore be null or empty, and numbers such as card
 * numbers keep their leading zeros.
 */
package com.pelvolix.ksbsender.bean;

/**
 * 激活时服务器返回的送货员信息
 */
public class ActivateBean {
	private String c_id;// 送货员编号
	private String c_phone;// 电话
	private String c_name;// 姓名
	private String office_name;// 公司名
	private String site_name;// 站点
	private String bank_card_no;// 银行卡号
	private String bank_name;// 开户银行
	private String identity_card_id;// 身份证号
	/**
	 * Kept only as a string value; nothing here loads or decodes the picture.
	 */
	private String identity_card_pic;// 身份证照片

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getC_phone() {
		return c_phone;
	}

	public void setC_phone(String c_phone) {
		this.c_phone = c_phone;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public String getOffice_name() {
		return office_name;
	}

	public void setOffice_name(String office_name) {
		this.office_name = office_name;
	}

	public String getSite_name() {
		return site_name;
	}

	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}

	public String getBank_card_no() {
		return bank_card_no;
	}

	public void setBank_card_no(String bank_card_no) {
		this.bank_card_no = bank_card_no;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getIdentity_card_id() {
		return identity_card_id;
	}

	public void setIdentity_card_id(String identity_card_id) {
		this.identity_card_id = identity_card_id;
	}

	public void setIdentity_card_pic(String identity_card_pic) {
		this.identity_card_pic = identity_card_pic;
	}
}
