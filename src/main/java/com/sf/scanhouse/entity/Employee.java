/*
 * Holds one staff member's contact and organisation details. All fields are read-only except
 * firstLetter, which also decides the natural order.
 */
package com.sf.scanhouse.entity;

/**
 * 实体类--员工
 */
public class Employee implements Comparable<Employee> {
	private Integer id;
	private String name;
	private String phone;
	private String email;
	private String photoPath;
	private String orgName;// 部门
	private String posName;// 职位
	private String companyName;
	private String cityId;
	private String cityName;
	private String firstLetter;// 姓名拼音，通讯录排序用

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getPosName() {
		return posName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	@Override
	public int compareTo(Employee another) {
		// A null firstLetter compares as an empty string, so such employees sort first instead of
		// causing an exception. Ordering is case-sensitive: null, "Zhang" and "li" sort as null,
		// Zhang, li, because upper-case letters come before lower-case.
		String a = firstLetter == null ? "" : firstLetter;
		String b = another.firstLetter == null ? "" : another.firstLetter;
		return a.compareTo(b);
	}
}
