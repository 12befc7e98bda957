/*
 * Holds one customer lead as plain fields with getters and setters. The fields cover identity and
 * contact, wanted home features, area and price ranges, follow-up counts and dates, and the owning
 * organisation and brokers. It implements Serializable, so whole instances can be written with
 * Java object serialization. Every field type it holds (String, Integer, Date and float) is
 * serializable too.
 */
package com.sf.scanhouse.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 客源
 *
 */
public class Customer implements Serializable {

	/**
	 * Kept fixed at 1 so that streams written before a compatible change still match this class;
	 * changing it makes older streams fail to load.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed, so null until set. The same holds for quality, follow, firstFollow, repeatFollow and
	 * fav, while the float range fields default to 0.
	 */
	private Integer id; // ID

	private String customerNo; // 客源号

	private String customer; // 客户姓名

	private String phone; // 电话

	private String conperson; // 联系人

	private String status; // 状态

	private String intends; // 购买意向

	private String natives; // 户籍

	/**
	 * Kept as text, unlike followDate, entrDate and modifyDate, which are Date objects.
	 */
	private String expDate; // 失效时间

	private Date followDate; // 最后跟进

	private String district; // 区域

	private String districtName; // 区域名字

	private String urbanAreaName; // 类别

	private String usages; // 购买意向

	private String room; // 室

	private String hall; // 厅

	private String fixtrue; // 精装修

	private String orient; // 朝向

	private String assort; // 任意搭配

	private String remark; // 描述

	private String orgName; // 所属组织

	private String empName; // 所属经理

	private String business; // 所属商圈

	private String pupr; // 要求

	private Integer quality; // 资质

	/**
	 * area1 and area2 bound a range, as do price1 and price2; the setters do not check that the
	 * lower value is at most the upper.
	 */
	private float area1; // 面积下限

	private float area2; // 面积上限

	private float price1; // 总价下限

	private float price2; // 总价上限

	private String source; // 来源

	private Integer follow; // 跟进次数

	private Integer firstFollow; // 初始跟进次数

	private Integer repeatFollow; // 重复跟进次数

	private Date entrDate; // 委托日期

	private Date modifyDate; // 修改日期

	private Integer fav; // 收藏

	private String units;

	private String houseName; // 意向楼盘

	private String importBroker; // 导入经纪人

	private String organ;

	private String wei; // 卫

	private String ytai; // 阳台

	private String mold; // 楼型

	private String location; // 客户所在位置坐标

	private String room1;

	private String attrBrokerName; // 对接经理名字

	public Integer getId() {
		return id;
	}

	/**
	 * Every setter stores its argument as given, with no trimming, validation or null check.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}

	public String getConperson() {
		return conperson;
	}

	public void setConperson(String conperson) {
		this.conperson = conperson;
	}

	public String getIntends() {
		return intends;
	}

	public void setIntends(String intends) {
		this.intends = intends;
	}

	public String getNatives() {
		return natives;
	}

	public void setNatives(String natives) {
		this.natives = natives;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	/**
	 * Returns the stored Date itself, so changing it through the result changes this customer too;
	 * the same is true for getEntrDate and getModifyDate.
	 */
	public Date getFollowDate() {
		return followDate;
	}

	public void setFollowDate(Date followDate) {
		this.followDate = followDate;
	}

	public String getUsages() {
		return usages;
	}

	public void setUsages(String usages) {
		this.usages = usages;
	}

	public String getOrient() {
		return orient;
	}

	public void setOrient(String orient) {
		this.orient = orient;
	}

	public String getFixtrue() {
		return fixtrue;
	}

	public void setFixtrue(String fixtrue) {
		this.fixtrue = fixtrue;
	}

	public String getAssort() {
		return assort;
	}

	public void setAssort(String assort) {
		this.assort = assort;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}
	
	public String getUrbanAreaName() {
		return urbanAreaName;
	}

	public void setUrbanAreaName(String urbanAreaName) {
		this.urbanAreaName = urbanAreaName;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	/**
	 * room and hall are Strings, so counts arrive as text and are not checked to be numeric.
	 */
	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getHall() {
		return hall;
	}

	public void setHall(String hall) {
		this.hall = hall;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPupr() {
		return pupr;
	}

	public void setPupr(String pupr) {
		this.pupr = pupr;
	}

	public Integer getQuality() {
		return quality;
	}

	public void setQuality(Integer quality) {
		this.quality = quality;
	}

	/**
	 * Returns 0 when never set, since the field is a primitive float.
	 */
	public float getArea1() {
		return area1;
	}

	public void setArea1(float area1) {
		this.area1 = area1;
	}

	public float getArea2() {
		return area2;
	}

	public void setArea2(float area2) {
		this.area2 = area2;
	}

	public float getPrice1() {
		return price1;
	}

	public void setPrice1(float price1) {
		this.price1 = price1;
	}

	public float getPrice2() {
		return price2;
	}

	public void setPrice2(float price2) {
		this.price2 = price2;
	}

	/**
	 * Integer overload: the value is unboxed, so null throws NullPointerException. It is stored as
	 * a float, which is exact only up to 16777216, so 16777217 becomes 16777216.
	 */
	public void setPrice2(Integer price) {
		this.price2 = price.intValue();
	}

	public Date getEntrDate() {
		return entrDate;
	}

	/**
	 * Follows the same pattern as the other setters despite the parameter name; null clears the
	 * date.
	 */
	public void setEntrDate(Date newDate) {
		this.entrDate = newDate;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * follow, firstFollow and repeatFollow are three separate counts; none is derived from the
	 * others here.
	 */
	public Integer getFollow() {
		return follow;
	}

	public void setFollow(Integer follow) {
		this.follow = follow;
	}

	public Integer getFirstFollow() {
		return firstFollow;
	}

	public void setFirstFollow(Integer firstFollow) {
		this.firstFollow = firstFollow;
	}

	public Integer getRepeatFollow() {
		return repeatFollow;
	}

	public void setRepeatFollow(Integer repeatFollow) {
		this.repeatFollow = repeatFollow;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	/**
	 * fav is an Integer rather than a boolean, so callers compare its value and must allow for
	 * null.
	 */
	public Integer getFav() {
		return fav;
	}

	public void setFav(Integer fav) {
		this.fav = fav;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getImportBroker() {
		return importBroker;
	}

	public void setImportBroker(String importBroker) {
		this.importBroker = importBroker;
	}

	public String getOrgan() {
		return organ;
	}

	public void setOrgan(String organ) {
		this.organ = organ;
	}

	public String getWei() {
		return wei;
	}

	public void setWei(String wei) {
		this.wei = wei;
	}

	public String getYtai() {
		return ytai;
	}

	public void setYtai(String ytai) {
		this.ytai = ytai;
	}

	public String getMold() {
		return mold;
	}

	public void setMold(String mold) {
		this.mold = mold;
	}

	/**
	 * Holds the coordinates as one String; its format is not parsed or checked here.
	 */
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRoom1() {
		return room1;
	}

	public void setRoom1(String room1) {
		this.room1 = room1;
	}

	public String getAttrBrokerName() {
		return attrBrokerName;
	}

	public void setAttrBrokerName(String attrBrokerName) {
		this.attrBrokerName = attrBrokerName;
	}
}
