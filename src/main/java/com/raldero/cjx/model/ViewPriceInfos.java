/*
 * Holds paging counters that describe a list of quotes.
 */
package com.raldero.cjx.model;

public class ViewPriceInfos {

	public int pageCount;

	public int total;

	public int pagesize;

	public int pagekeys;

}
