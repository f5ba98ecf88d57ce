/*
 * Holds one pushed order waiting to be claimed: merchant details, platform name, order number and
 * a push time stored as a long. It has only plain getters and setters, with no checks.
 */
package com.pelvolix.ksbsender.bean;

/**
 * 待抢订单推送消息
 */
public class OrderPushBean {
	private String id;
	private String sp_name;// 商家名字
	private String sp_phone;// 商家联系电话
	private String sp_address;// 商家地址
	private String takeout_platform;// 平台名称
	private String order_no;// 订单编号
	/**
	 * A long that reads 0 until set through setCreat_time.
	 */
	private long push_time;// 创建时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSp_name() {
		return sp_name;
	}

	public void setSp_name(String sp_name) {
		this.sp_name = sp_name;
	}

	public String getSp_phone() {
		return sp_phone;
	}

	public void setSp_phone(String sp_phone) {
		this.sp_phone = sp_phone;
	}

	public String getSp_address() {
		return sp_address;
	}

	public void setSp_address(String sp_address) {
		this.sp_address = sp_address;
	}

	public String getTakeout_platform() {
		return takeout_platform;
	}

	public void setTakeout_platform(String takeout_platform) {
		this.takeout_platform = takeout_platform;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	/**
	 * The accessor pair named for a creation time reads and writes push_time; no separate field
	 * stands behind that name.
	 */
	public long getCreat_time() {
		return push_time;
	}

	public void setCreat_time(long push_time) {
		this.push_time = push_time;
	}

	
}
