/*
 * A dictionary entry of id and name. toString returns the name, so list widgets that print items
 * through toString show it.
 */
package com.sf.scanhouse.entity;

import java.io.Serializable;

/**
 * 实体类--数据字典
 */
public class Code implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
