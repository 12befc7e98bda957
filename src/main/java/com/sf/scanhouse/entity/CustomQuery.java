/*
 * Stores one saved customer search for the local history: a display name plus filter values, all
 * held as strings. Price and area each appear both as a single combined field and as separate
 * lower and upper bounds.
 */
package com.sf.scanhouse.entity;

import java.io.Serializable;

/**
 * 实体类--客源查询条件（本地保存的搜索历史）
 */
public class CustomQuery implements Serializable {
	/**
	 * A fixed serialization version, so saved instances read back as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every instance field is a column of the local table, so only simple types belong here. id
	 * is the primary key and is filled by the database, never by the screens.
	 */
	private Integer id;
	private String name;// 历史记录显示名
	private String keyword;// 关键字
	private String bus1;// 区域
	private String bus2;// 商圈
	private String tradeWay;// 交易方式
	private String fixtrue;// 装修
	private String usages;// 用途
	private String room;// 房型
	private String price;// 价格
	/**
	 * The bounds are kept as text exactly as set, with no parsing or ordering check in this class.
	 */
	private String price1;// 价格下限
	private String price2;// 价格上限
	private String area;// 面积
	private String area1;// 面积下限
	private String area2;// 面积上限

	/**
	 * Every field starts null until its setter runs.
	 */
	public CustomQuery() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getBus1() {
		return bus1;
	}

	public void setBus1(String bus1) {
		this.bus1 = bus1;
	}

	public String getBus2() {
		return bus2;
	}

	public void setBus2(String bus2) {
		this.bus2 = bus2;
	}

	public String getTradeWay() {
		return tradeWay;
	}

	public void setTradeWay(String tradeWay) {
		this.tradeWay = tradeWay;
	}

	public String getFixtrue() {
		return fixtrue;
	}

	public void setFixtrue(String fixtrue) {
		this.fixtrue = fixtrue;
	}

	public String getUsages() {
		return usages;
	}

	public void setUsages(String usages) {
		this.usages = usages;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice1() {
		return price1;
	}

	public void setPrice1(String price1) {
		this.price1 = price1;
	}

	public String getPrice2() {
		return price2;
	}

	public void setPrice2(String price2) {
		this.price2 = price2;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea1() {
		return area1;
	}

	public void setArea1(String area1) {
		this.area1 = area1;
	}

	public String getArea2() {
		return area2;
	}

	public void setArea2(String area2) {
		this.area2 = area2;
	}
}
