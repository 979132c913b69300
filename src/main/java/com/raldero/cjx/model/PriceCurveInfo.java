/*
 * Holds one point of a price curve: a quote date and its total.
 */
package com.raldero.cjx.model;

public class PriceCurveInfo {

	/**
	 * 报价时间
	 */
	public String purDate;

	/**
	 * 总价
	 */
	public Double totalPrice;
}
