/*
 * Holds one House together with its list of Follow records, exposed only through getters; either
 * may be null, so callers check both before use.
 */
package com.sf.scanhouse.entity;

import java.util.List;

/**
 * 实体类--房源详情（房源和跟进记录）
 */
public class HouseView {
	private House house;// 房源，可能为null
	private List<Follow> followList1;// 跟进记录，可能为null

	public House getHouse() {
		return house;
	}

	public List<Follow> getFollowList1() {
		return followList1;
	}
}
