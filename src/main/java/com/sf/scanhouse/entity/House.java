/*
 * Carries one property listing as a mutable JavaBean. Each private field has a public getter and
 * setter that store and return the value as given, with no validation, derivation or link between
 * fields. Because the class is Serializable, an instance can be written out and read back through
 * Java object serialization. Every field is an object type (Integer, Boolean, Float, String or
 * Date), so a field that was never set reads as null. fav is the only field given a starting
 * value, 0.
 */
package com.sf.scanhouse.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 实体类——房源
 */
public class House implements Serializable {

	/**
	 * Integer rather than int, so a House built with the no-argument constructor has a null id
	 * until setId is called. Unboxing it to int before then throws NullPointerException.
	 */
	private Integer id;// 房源id
	/**
	 * Held as a bare Integer key rather than a HouseDict object, so nothing in this class loads or
	 * checks the record it refers to.
	 */
	private Integer houseDict;//楼盘字典
	private String houseName;// 楼栋名
	private String apartment;//户型
	private String ridgepole;// 楼栋编号
	private String houseNo;// 房号
	/**
	 * The Boolean flags (focus, quality, urgencySell, and later taobaoPool) may be null. A test
	 * such as if (house.getFocus()) then throws NullPointerException, while
	 * Boolean.TRUE.equals(house.getFocus()) yields false.
	 */
	private Boolean focus;// 重点房源
	/**
	 * floor and totalFloor are independent fields and nothing here relates them. The setters
	 * accept any pair, for example floor 12 with totalFloor 6, or either one null.
	 */
	private Integer floor;// 楼层
	private Integer totalFloor;// 总楼层
	private String serialNumber;// 序列号
	private Boolean quality;// 品质房东
	private Boolean urgencySell;// 急售
	private String type;//类型
	private String keyNo;// 钥匙号
	private String memo;// 备注
	private String tally;// 是否内算
	private String purpose;// 用途
	private String location;// 东西南北
	private String hall;// 厅
	private String defend;// 卫
	private String balcony;// 阳台
	/**
	 * Float keeps about seven significant digits. An area of 1234567.8 is stored as 1234567.75,
	 * while 89.5 is held exactly.
	 */
	private Float acreage;// 面积
	private String within;// 朝向内
	private String toward;// 朝向外
	private String decorate;// 装修
	private String mating;// 配套
	/**
	 * A broker id and its name (attrBroker/attrBrokerName, and likewise
	 * entrustBroker/entrustBrokerName) are separate strings. Changing one does not update the
	 * other, so both have to be set together.
	 */
	private String attrBroker;// 产权经纪
	private String attrBrokerName;// 产权经纪名
	/**
	 * The Date fields (entrustDate, importDate, followDate, leaseDate, sellDate) keep the object
	 * handed to the setter, and the getters return that same object. Calling setTime on a returned
	 * date therefore changes this record too.
	 */
	private Date entrustDate;// 委托日期
	private String entrustWay;// 委托方式
	private String entrustBroker;// 委托经纪
	private String entrustBrokerName;// 委托经纪名
	/**
	 * The district and urbanArea names are stored beside their ids with no lookup between them.
	 * The ids here are Strings, whereas id and houseDict are Integers.
	 */
	private String district;// 区域
	private String districtId;// 区域ID
	private String urbanArea;// 市区县商圈
	private String urbanAreaId;// 市区县商圈ID
	private String owner;// 业主
	private String phoneNumber;// 联系电话
	private String linkman;// 联系人
	private String link;// 关系
	private String tradeWay;
	private String source;// 来源

	private String organId;// 隶属部门
	private Date importDate;// 录入时间
	private Date followDate;// 跟进时间
	private String limits;// 权限
	/**
	 * The sale and rent figures have the same Float precision limit noted on acreage. No unit is
	 * attached, and nothing here relates a price to its area.
	 */
	private Float marketPrice;// 售价
	private Float marketArea;// 出售面积
	private Float hirePrice;// 租金
	private Float hireArea;// 出租面积
	private String state;// 状态
	private String housingYear;// 房龄
	private String storage;// 贮藏
	/**
	 * amount is text, unlike the Float prices, so it has to be parsed before any arithmetic. The
	 * setter stores whatever string it is given.
	 */
	private String amount;//首付金额
	private Date leaseDate;//过期时间
	private Date sellDate;//过期时间
	private String watchName;//看房-联系人
	private String watchPhone;//看房-门锁
	
	/**
	 * oldId is a String while id is an Integer, and no code here links the two.
	 */
	private String oldId;
	private Integer follow;
	private String keyWord;

	/**
	 * empName and orgName are plain strings kept beside organId. Nothing here fills them from
	 * organId, so they stay null until set.
	 */
	private String empName;
	private String orgName;
	private String photo;

	
	private Integer schoolNum;//第几学区
	private Boolean taobaoPool;//是否淘宝池
	private String yijiaTag;
	
	/**
	 * A new House reports 0 here instead of null. setFav(null) still stores null, and after that
	 * unboxing getFav() throws NullPointerException.
	 */
	private Integer fav = 0; // 是否收藏
	
	private Integer lookHouse;//是否已租
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getUrbanArea() {
		return urbanArea;
	}
	public void setUrbanArea(String urbanArea) {
		this.urbanArea = urbanArea;
	}
	public String getUrbanAreaId() {
		return urbanAreaId;
	}
	public void setUrbanAreaId(String urbanAreaId) {
		this.urbanAreaId = urbanAreaId;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getDistrictId() {
		return districtId;
	}
	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}
	public String getHouseName() {
		return houseName;
	}
	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}
	public Integer getHouseDict() {
		return houseDict;
	}
	public void setHouseDict(Integer houseDict) {
		this.houseDict = houseDict;
	}
	public String getRidgepole() {
		return ridgepole;
	}
	public void setRidgepole(String ridgepole) {
		this.ridgepole = ridgepole;
	}
	public String getHouseNo() {
		return houseNo;
	}
	public void setHouseNo(String houseNo) {
		this.houseNo = houseNo;
	}
	public Integer getFloor() {
		return floor;
	}
	public void setFloor(Integer floor) {
		this.floor = floor;
	}
	public Integer getTotalFloor() {
		return totalFloor;
	}
	public void setTotalFloor(Integer totalFloor) {
		this.totalFloor = totalFloor;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public Boolean getQuality() {
		return quality;
	}
	public void setQuality(Boolean quality) {
		this.quality = quality;
	}
	public Boolean getFocus() {
		return focus;
	}
	public void setFocus(Boolean focus) {
		this.focus = focus;
	}
	public Boolean getUrgencySell() {
		return urgencySell;
	}
	public void setUrgencySell(Boolean urgencySell) {
		this.urgencySell = urgencySell;
	}
	public String getTally() {
		return tally;
	}
	public void setTally(String tally) {
		this.tally = tally;
	}
	public String getPurpose() {
		return purpose;
	}
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getHall() {
		return hall;
	}
	public void setHall(String hall) {
		this.hall = hall;
	}
	public String getDefend() {
		return defend;
	}
	public void setDefend(String defend) {
		this.defend = defend;
	}
	public String getBalcony() {
		return balcony;
	}
	public void setBalcony(String balcony) {
		this.balcony = balcony;
	}
	public Float getAcreage() {
		return acreage;
	}
	public void setAcreage(Float acreage) {
		this.acreage = acreage;
	}
	public String getWithin() {
		return within;
	}
	public void setWithin(String within) {
		this.within = within;
	}
	public String getToward() {
		return toward;
	}
	public void setToward(String toward) {
		this.toward = toward;
	}
	public String getDecorate() {
		return decorate;
	}
	public void setDecorate(String decorate) {
		this.decorate = decorate;
	}
	public String getMating() {
		return mating;
	}
	public void setMating(String mating) {
		this.mating = mating;
	}
	public String getAttrBroker() {
		return attrBroker;
	}
	public void setAttrBroker(String attrBroker) {
		this.attrBroker = attrBroker;
	}
	public Date getEntrustDate() {
		return entrustDate;
	}
	public void setEntrustDate(Date entrustDate) {
		this.entrustDate = entrustDate;
	}
	public String getEntrustWay() {
		return entrustWay;
	}
	public void setEntrustWay(String entrustWay) {
		this.entrustWay = entrustWay;
	}
	public String getEntrustBroker() {
		return entrustBroker;
	}
	public void setEntrustBroker(String entrustBroker) {
		this.entrustBroker = entrustBroker;
	}
	public String getOrganId() {
		return organId;
	}
	public void setOrganId(String organId) {
		this.organId = organId;
	}
	public Date getImportDate() {
		return importDate;
	}
	public void setImportDate(Date importDate) {
		this.importDate = importDate;
	}
	public Date getFollowDate() {
		return followDate;
	}
	public void setFollowDate(Date followDate) {
		this.followDate = followDate;
	}
	public String getLimits() {
		return limits;
	}
	public void setLimits(String limits) {
		this.limits = limits;
	}
	public String getKeyNo() {
		return keyNo;
	}
	public void setKeyNo(String keyNo) {
		this.keyNo = keyNo;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getLinkman() {
		return linkman;
	}
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTradeWay() {
		return tradeWay;
	}

	public void setTradeWay(String tradeWay) {
		this.tradeWay = tradeWay;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Float getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(Float marketPrice) {
		this.marketPrice = marketPrice;
	}

	public Float getMarketArea() {
		return marketArea;
	}

	public void setMarketArea(Float marketArea) {
		this.marketArea = marketArea;
	}

	public Float getHirePrice() {
		return hirePrice;
	}

	public void setHirePrice(Float hirePrice) {
		this.hirePrice = hirePrice;
	}

	public Float getHireArea() {
		return hireArea;
	}

	public void setHireArea(Float hireArea) {
		this.hireArea = hireArea;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}


	public Integer getLookHouse() {
		return lookHouse;
	}

	public void setLookHouse(Integer lookHouse) {
		this.lookHouse = lookHouse;
	}

	public Date getLeaseDate() {
		return leaseDate;
	}

	public void setLeaseDate(Date leaseDate) {
		this.leaseDate = leaseDate;
	}

	public Date getSellDate() {
		return sellDate;
	}

	public void setSellDate(Date sellDate) {
		this.sellDate = sellDate;
	}

	public String getWatchName() {
		return watchName;
	}

	public void setWatchName(String watchName) {
		this.watchName = watchName;
	}

	public String getWatchPhone() {
		return watchPhone;
	}

	public void setWatchPhone(String watchPhone) {
		this.watchPhone = watchPhone;
	}

	public String getOldId() {
		return oldId;
	}

	public void setOldId(String oldId) {
		this.oldId = oldId;
	}

	public Integer getFollow() {
		return follow;
	}
	public void setFollow(Integer follow) {
		this.follow = follow;
	}

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
	public Integer getFav() {
		return fav;
	}
	public void setFav(Integer fav) {
		this.fav = fav;
	}
	public String getAttrBrokerName() {
		return attrBrokerName;
	}
	public void setAttrBrokerName(String attrBrokerName) {
		this.attrBrokerName = attrBrokerName;
	}
	public String getEntrustBrokerName() {
		return entrustBrokerName;
	}
	public void setEntrustBrokerName(String entrustBrokerName) {
		this.entrustBrokerName = entrustBrokerName;
	}

	public String getApartment() {
		return apartment;
	}

	public void setApartment(String apartment) {
		this.apartment = apartment;
	}

	public String getYijiaTag() {
		return yijiaTag;
	}

	public void setYijiaTag(String yijiaTag) {
		this.yijiaTag = yijiaTag;
	}

	/**
	 * The getter uses the get prefix rather than is. JavaBeans introspection recognises is only
	 * for primitive boolean, and this field is a Boolean wrapper.
	 */
	public Boolean getTaobaoPool() {
		return taobaoPool;
	}

	public void setTaobaoPool(Boolean taobaoPool) {
		this.taobaoPool = taobaoPool;
	}

	public Integer getSchoolNum() {
		return schoolNum;
	}

	public void setSchoolNum(Integer schoolNum) {
		this.schoolNum = schoolNum;
	}

	public String getHousingYear() {
		return housingYear;
	}

	public void setHousingYear(String housingYear) {
		this.housingYear = housingYear;
	}

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
