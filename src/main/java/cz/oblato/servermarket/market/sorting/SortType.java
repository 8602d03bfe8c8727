/*
 * Lists the market sort orders, each pairing an SQL sort fragment with a lang.sort config key for
 * its label. getNext cycles through them in declared order, wrapping from TIME_LOWEST back to
 * PRICE_HIGHEST.
 */
package cz.oblato.servermarket.market.sorting;

import cz.oblato.servermarket.ServerMarket;

public enum SortType {
	PRICE_HIGHEST("price DESC", "price_highest"),
	PRICE_LOWEST("price ASC", "price_lowest"),
	TIME_HIGHEST("id DESC", "time_newest"),
	TIME_LOWEST("id ASC", "time_oldest");
	
	public String sql;
	private String lore;

	SortType(String sql, String lore) {
		this.sql = sql;
		this.lore = lore;
	}
	
	public String getLore() {
		return ServerMarket.plConfig().getString("lang.sort." + lore);
	}
	
	public SortType getNext() {
		return values()[(this.ordinal() + 1) % values().length];
	}
}
