/*
 * Holds a company string and one boolean flag per customer attribute. Each flag is false until
 * set, read through an isX getter and written through a setX setter. Unlike Customer it does not
 * implement Serializable. area and price are single flags here, whereas Customer keeps lower and
 * upper values for each.
 */
package com.sf.scanhouse.entity;

public class CustomerRequired {
	/**
	 * Boxed, so null until set; every flag below is a primitive boolean and starts false.
	 */
	private Integer id; // ID

	/**
	 * Public as well as having a getter and setter, so code can read or write it directly without
	 * going through setCompany.
	 */
	public String company; // 公司

	private boolean intends; // 购买意向

	private boolean livings; // 客户目的
	
	private boolean natives; // 户籍

	private boolean type; // 客户类型

	private boolean grade;// 评级

	private boolean expDate; // 失效时间

	private boolean reach;

	private boolean room; // 户型

	private boolean area; // 面积

	private boolean price; // 总价

	private boolean payment; // 贷款

	private boolean orient; // 朝向

	private boolean mold; // 楼型

	private boolean fixtrue; // 精装修

	private boolean floors; // 楼层

	private boolean assort; // 任意搭配

	private boolean source; // 来源

	private boolean urbanArea; // 区域

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * Flags use the is prefix that JavaBeans tools expect for boolean properties, paired with the
	 * set methods.
	 */
	public boolean isIntends() {
		return intends;
	}

	public void setIntends(boolean intends) {
		this.intends = intends;
	}

	public boolean isLivings() {
		return livings;
	}

	public void setLivings(boolean livings) {
		this.livings = livings;
	}

	public boolean isNatives() {
		return natives;
	}

	public void setNatives(boolean natives) {
		this.natives = natives;
	}

	public boolean isType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	public boolean isGrade() {
		return grade;
	}

	public void setGrade(boolean grade) {
		this.grade = grade;
	}

	public boolean isExpDate() {
		return expDate;
	}

	public void setExpDate(boolean expDate) {
		this.expDate = expDate;
	}

	public boolean isReach() {
		return reach;
	}

	public void setReach(boolean reach) {
		this.reach = reach;
	}

	public boolean isRoom() {
		return room;
	}

	public void setRoom(boolean room) {
		this.room = room;
	}

	public boolean isArea() {
		return area;
	}

	public void setArea(boolean area) {
		this.area = area;
	}

	public boolean isPrice() {
		return price;
	}

	public void setPrice(boolean price) {
		this.price = price;
	}

	public boolean isPayment() {
		return payment;
	}

	public void setPayment(boolean payment) {
		this.payment = payment;
	}

	public boolean isOrient() {
		return orient;
	}

	public void setOrient(boolean orient) {
		this.orient = orient;
	}

	public boolean isMold() {
		return mold;
	}

	public void setMold(boolean mold) {
		this.mold = mold;
	}

	public boolean isFixtrue() {
		return fixtrue;
	}

	public void setFixtrue(boolean fixtrue) {
		this.fixtrue = fixtrue;
	}

	public boolean isFloors() {
		return floors;
	}

	public void setFloors(boolean floors) {
		this.floors = floors;
	}

	public boolean isAssort() {
		return assort;
	}

	public void setAssort(boolean assort) {
		this.assort = assort;
	}

	public boolean isSource() {
		return source;
	}

	public void setSource(boolean source) {
		this.source = source;
	}

	public boolean isUrbanArea() {
		return urbanArea;
	}

	public void setUrbanArea(boolean urbanArea) {
		this.urbanArea = urbanArea;
	}
}
