/*
 * Holds the details of one delivery order: merchant name, phone and address, buyer contact, source
 * platform, fees, distance, food and creation time. Every field is text except the courier
 * confirmation status, which is an int. Only getters and setters move data in and out, and nothing
 * is checked or converted. toString prints every field for logging.
 */
package com.pelvolix.ksbsender.bean;

public class OrderListBean {
	private String  sp_address;//商家地址
	private String sp_name;//商家名称
	private String sp_phone;//商家联系方式
	private String price;// 用户付给代理商的费用
	private String platform_name;// 订单来自平台名称
	private String platform_no;// 订单来自平台号码
	/**
	 * Kept as text, so an order number keeps any letters or leading zeros exactly as supplied.
	 */
	private String  id;//订单编号
	private String buyer_name;//用户姓名
	private String buyer_phone;//用户联系电话
	private String buyer_address;//用户地址
	private String remarks;//备注
	/**
	 * Kept as text like the price and fee, so a caller must parse it before comparing or summing.
	 */
	private String distance;// 配送路途
	private String order_fee;//专送费用
	private String create_time;//送餐创建时间
	private String food_name;//所需送的食物名
	/**
	 * A primitive int, so an order whose status was never set reads 0 rather than null.
	 */
	private int courier_confirm_status;//配送员能否接受该订单

	public int getCourier_confirm_status() {
		return courier_confirm_status;
	}

	public void setCourier_confirm_status(int courier_confirm_status) {
		this.courier_confirm_status = courier_confirm_status;
	}

	public String getFood_name() {
		return food_name;
	}

	public void setFood_name(String food_name) {
		this.food_name = food_name;
	}

	public String getBuyer_name() {
		return buyer_name;
	}

	public void setBuyer_name(String buyer_name) {
		this.buyer_name = buyer_name;
	}

	public String getBuyer_phone() {
		return buyer_phone;
	}

	public void setBuyer_phone(String buyer_phone) {
		this.buyer_phone = buyer_phone;
	}

	public String getBuyer_address() {
		return buyer_address;
	}

	public void setBuyer_address(String buyer_address) {
		this.buyer_address = buyer_address;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getOrder_fee() {
		return order_fee;
	}

	public void setOrder_fee(String order_fee) {
		this.order_fee = order_fee;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSp_address() {
		return sp_address;
	}

	public void setSp_address(String sp_address) {
		this.sp_address = sp_address;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPlatform_name() {
		return platform_name;
	}

	public void setPlatform_name(String platform_name) {
		this.platform_name = platform_name;
	}

	public String getPlatform_no() {
		return platform_no;
	}

	public void setPlatform_no(String platform_no) {
		this.platform_no = platform_no;
	}

	@Override
	public String toString() {
		// Fields left unset print as null, and the status prints as a number.
		return "OrderListBean [sp_address=" + sp_address + ", sp_name="
				+ sp_name + ", sp_phone=" + sp_phone + ", price=" + price
				+ ", platform_name=" + platform_name + ", platform_no="
				+ platform_no + ", id=" + id + ", buyer_name=" + buyer_name
				+ ", buyer_phone=" + buyer_phone + ", buyer_address="
				+ buyer_address + ", remarks=" + remarks + ", distance="
				+ distance + ", order_fee=" + order_fee + ", create_time="
				+ create_time + ", food_name=" + food_name
				+ ", courier_confirm_status=" + courier_confirm_status + "]";
	}

	
}
