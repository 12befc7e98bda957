/*
 * Holds one set of on/off switches, one per house field, together with an id and a company string.
 * Unlike House it is not Serializable. Its flags are primitive booleans, so a fresh instance has
 * every flag false rather than null.
 */
package com.sf.scanhouse.entity;

/**
 * 类--房源备注件项目
 * 
 */
public class HouseRequired {
	private Integer id;// id
	/**
	 * Public, unlike the other fields, so it can be changed directly as well as through
	 * setCompany. Both paths write the same field.
	 */
	public String company;
	/**
	 * Primitive boolean, so an unset flag reads as false. The class cannot tell "never set" from
	 * "set to false".
	 */
	private boolean totalFloor; // 总楼层
	private boolean type; // 类型
	private boolean within; // 朝内
	private boolean toward; // 朝外
	private boolean housingYear; // 房龄
	/**
	 * expenses and expenses2 are two separate switches; setting one leaves the other unchanged.
	 */
	private boolean expenses; // 水电物业
	private boolean expenses2; // 采暖
	private boolean household; // 户籍要求
	private boolean billhead; // 营业执照抬头
	private boolean pay; // 首付
	private boolean actuality; // 实勘
	private boolean decorate; // 装修
	private boolean equities; // 电梯
	private boolean mating; // 配套
	private boolean furniture; // 家具
	private boolean source; // 集客方式
	private boolean certificate; // 房产证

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
	 * The getters use the is prefix, which JavaBeans introspection recognises for primitive
	 * boolean properties. The property names therefore come out as totalFloor, type and so on.
	 */
	public boolean isTotalFloor() {
		return totalFloor;
	}

	public void setTotalFloor(boolean totalFloor) {
		this.totalFloor = totalFloor;
	}

	public boolean isType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	public boolean isWithin() {
		return within;
	}

	public void setWithin(boolean within) {
		this.within = within;
	}

	public boolean isToward() {
		return toward;
	}

	public void setToward(boolean toward) {
		this.toward = toward;
	}

	public boolean isHousingYear() {
		return housingYear;
	}

	public void setHousingYear(boolean housingYear) {
		this.housingYear = housingYear;
	}

	public boolean isExpenses() {
		return expenses;
	}

	public void setExpenses(boolean expenses) {
		this.expenses = expenses;
	}

	public boolean isExpenses2() {
		return expenses2;
	}

	public void setExpenses2(boolean expenses2) {
		this.expenses2 = expenses2;
	}

	public boolean isHousehold() {
		return household;
	}

	public void setHousehold(boolean household) {
		this.household = household;
	}

	public boolean isBillhead() {
		return billhead;
	}

	public void setBillhead(boolean billhead) {
		this.billhead = billhead;
	}

	public boolean isPay() {
		return pay;
	}

	public void setPay(boolean pay) {
		this.pay = pay;
	}

	public boolean isActuality() {
		return actuality;
	}

	public void setActuality(boolean actuality) {
		this.actuality = actuality;
	}

	public boolean isDecorate() {
		return decorate;
	}

	public void setDecorate(boolean decorate) {
		this.decorate = decorate;
	}

	public boolean isEquities() {
		return equities;
	}

	public void setEquities(boolean equities) {
		this.equities = equities;
	}

	public boolean isMating() {
		return mating;
	}

	public void setMating(boolean mating) {
		this.mating = mating;
	}

	public boolean isFurniture() {
		return furniture;
	}

	public void setFurniture(boolean furniture) {
		this.furniture = furniture;
	}

	public boolean isSource() {
		return source;
	}

	public void setSource(boolean source) {
		this.source = source;
	}

	public boolean isCertificate() {
		return certificate;
	}

	public void setCertificate(boolean certificate) {
		this.certificate = certificate;
	}

}
