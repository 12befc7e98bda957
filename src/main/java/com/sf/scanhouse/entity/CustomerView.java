/*
 * Pairs one Customer with its follow-up records. Both are read-only here, with getters and no
 * setters.
 */
package com.sf.scanhouse.entity;

import java.util.List;

/**
 * 实体类--客源详情（客源和跟进记录）
 */
public class CustomerView {
	private Customer customer;// 客源
	private List<Follow> followList1;// 跟进记录，可能为null

	public Customer getCustomer() {
		return customer;
	}

	public List<Follow> getFollowList1() {
		return followList1;
	}
}
