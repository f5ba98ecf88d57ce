/*
 * One dish line of an order: name, number of portions and total price.
 */
package com.pelvolix.ksbsender.bean;

import java.math.BigDecimal;

/**
 * 订单中的菜品
 */
public class FoodContentsBean {
	private String item_name;// 菜名
	private int quantity;// 份数
	/**
	 * BigDecimal keeps the exact decimal amount, so 0.10 stays 0.10; the list adapter prints it
	 * with toPlainString.
	 */
	private BigDecimal total_price;// 总价(元)

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getTotal_price() {
		return total_price;
	}

	public void setTotal_price(BigDecimal total_price) {
		this.total_price = total_price;
	}
}
