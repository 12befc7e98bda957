/*
 * Holds one company's office settings as a mutable bean: times of day, break period, leave
 * balances, lateness thresholds, text settings and many int settings. Only id is a wrapper type.
 * Every other field is a String or a primitive int or float, so an unset number reads as 0 and an
 * unset string as null. Setters store values as given, with no range or format check.
 */
package com.sf.scanhouse.entity;

/**
 * 类--办公及其业务设置实体类
 * 
 */
public class OfficeDate {

	/**
	 * The only wrapper field. An OfficeDate can therefore have a null id while every int and float
	 * field already reads 0.
	 */
	private Integer id;// id
	/**
	 * Times of day are kept as Strings and never parsed here, so any text is accepted. Comparing
	 * two such strings orders them correctly only if they share one fixed-width format. For
	 * example, "09:00" sorts before "18:00", but "9:00" sorts after it, because '9' is greater
	 * than '1'.
	 */
	private String upTime;// 上班时间
	private String downTime;// 下班时间
	/**
	 * An int that starts at 0, so a record whose upDelay was never set behaves like one explicitly
	 * set to 0. The setter also accepts negative values.
	 */
	private int upDelay;// 上班延迟
	private String startTime;// 中午休息0-开始时间
	private String endTime;// 中午休息0-结束时间
	/**
	 * amLeng and pmLeng are floats. A fractional length such as 3.5 is held exactly, while a value
	 * like 0.1 is only approximated.
	 */
	private float amLeng;// 上午时长
	private float pmLeng;// 下午时长
	private int summary;// 行政归集
	private int state;// 考勤状态
	private String company;// 公司
	/**
	 * The leave balances are floats too. Halves and quarters such as 0.5 or 2.25 are exact, and
	 * nothing here stops a balance from going below zero.
	 */
	private float leaveNum;// 剩余年假
	private float holidayNum;// 剩余调休天数
	private float beLate;// 迟到时间
	private float beLateMin;// 迟到升级-分钟
	private String logoUrl;// logo地址
	private String companyName;// 公司简称
	/**
	 * The int settings from here down all start at 0. Code reading them cannot tell a setting that
	 * was never saved from one saved as 0.
	 */
	private int contractManager;// 合同管家
	private int entertained;// 招待费
	private int pitman;// 片区专员
	private String topMsg;// 顶部公告
	private int customerTel;// 客户-隐藏完整电话
	private int sendHouse;// 客户-分配房源
	private int powerNumHouse;// 客户-查勘权限
	private String houseMark;// 客户-分配标注
	private int contractManagerRent;
	private int powerCustomer;// 客户-维护客户权限
	private int powerHouse;// 客户-维护房源权限
	private int dishLimit;// 客户-摘下客户权限
	private int rentHouseTime;// 客户-租房权限
	private int houseMarkLocation;// 客户-标注地址
	private int sealCustomer;// 客户-客户业绩保留
	private int sealHouse;// 客户-房源业绩保留
	private int remindMsg; // 客户-提醒消息
	private int minute;// 客户-分钟数
	private int retainPerformance;
	/**
	 * customerSort and houseSort are Strings, each stored next to an int (customerOrder,
	 * houseOrder). Each pair consists of independent fields, and setting one does not change the
	 * other.
	 */
	private String customerSort;//客户-分配排序
	private int customerOrder;
	private String houseSort;//房务中心-分配排序
	private int houseOrder;
	/**
	 * A primitive int, so a count that was never set reads 0. The setter accepts negative numbers
	 * unchanged.
	 */
	private int verifCustomerNum;//每日审核客户数

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUpTime() {
		return upTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public String getDownTime() {
		return downTime;
	}

	public void setDownTime(String downTime) {
		this.downTime = downTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public float getAmLeng() {
		return amLeng;
	}

	public void setAmLeng(float amLeng) {
		this.amLeng = amLeng;
	}

	public float getPmLeng() {
		return pmLeng;
	}

	public void setPmLeng(float pmLeng) {
		this.pmLeng = pmLeng;
	}

	/**
	 * Returns 0 until setState is called, because state is a primitive int.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public float getLeaveNum() {
		return leaveNum;
	}

	public void setLeaveNum(float leaveNum) {
		this.leaveNum = leaveNum;
	}

	public float getHolidayNum() {
		return holidayNum;
	}

	public void setHolidayNum(float holidayNum) {
		this.holidayNum = holidayNum;
	}

	public float getBeLate() {
		return beLate;
	}

	public void setBeLate(float beLate) {
		this.beLate = beLate;
	}

	public float getBeLateMin() {
		return beLateMin;
	}

	public void setBeLateMin(float beLateMin) {
		this.beLateMin = beLateMin;
	}

	public int getPitman() {
		return pitman;
	}

	public void setPitman(int pitman) {
		this.pitman = pitman;
	}

	public int getContractManager() {
		return contractManager;
	}

	public void setContractManager(int contractManager) {
		this.contractManager = contractManager;
	}

	public int getEntertained() {
		return entertained;
	}

	public void setEntertained(int entertained) {
		this.entertained = entertained;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	/**
	 * Stores the string unchanged; its form is not checked.
	 */
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getTopMsg() {
		return topMsg;
	}

	public void setTopMsg(String topMsg) {
		this.topMsg = topMsg;
	}

	public int getCustomerTel() {
		return customerTel;
	}

	public void setCustomerTel(int customerTel) {
		this.customerTel = customerTel;
	}

	public int getSendHouse() {
		return sendHouse;
	}

	public void setSendHouse(int sendHouse) {
		this.sendHouse = sendHouse;
	}

	public int getUpDelay() {
		return upDelay;
	}

	public void setUpDelay(int upDelay) {
		this.upDelay = upDelay;
	}

	public int getPowerNumHouse() {
		return powerNumHouse;
	}

	public void setPowerNumHouse(int powerNumHouse) {
		this.powerNumHouse = powerNumHouse;
	}

	public String getHouseMark() {
		return houseMark;
	}

	public void setHouseMark(String houseMark) {
		this.houseMark = houseMark;
	}

	public int getContractManagerRent() {
		return contractManagerRent;
	}

	public void setContractManagerRent(int contractManagerRent) {
		this.contractManagerRent = contractManagerRent;
	}

	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}

	public int getPowerCustomer() {
		return powerCustomer;
	}

	public void setPowerCustomer(int powerCustomer) {
		this.powerCustomer = powerCustomer;
	}

	public int getPowerHouse() {
		return powerHouse;
	}

	public void setPowerHouse(int powerHouse) {
		this.powerHouse = powerHouse;
	}

	public int getDishLimit() {
		return dishLimit;
	}

	public void setDishLimit(int dishLimit) {
		this.dishLimit = dishLimit;
	}

	public int getRentHouseTime() {
		return rentHouseTime;
	}

	public void setRentHouseTime(int rentHouseTime) {
		this.rentHouseTime = rentHouseTime;
	}

	public int getHouseMarkLocation() {
		return houseMarkLocation;
	}

	public void setHouseMarkLocation(int houseMarkLocation) {
		this.houseMarkLocation = houseMarkLocation;
	}

	public int getSealCustomer() {
		return sealCustomer;
	}

	public void setSealCustomer(int sealCustomer) {
		this.sealCustomer = sealCustomer;
	}

	public int getSealHouse() {
		return sealHouse;
	}

	public void setSealHouse(int sealHouse) {
		this.sealHouse = sealHouse;
	}

	public int getRemindMsg() {
		return remindMsg;
	}

	public void setRemindMsg(int remindMsg) {
		this.remindMsg = remindMsg;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getRetainPerformance() {
		return retainPerformance;
	}

	public void setRetainPerformance(int retainPerformance) {
		this.retainPerformance = retainPerformance;
	}

	public String getCustomerSort() {
		return customerSort;
	}

	public void setCustomerSort(String customerSort) {
		this.customerSort = customerSort;
	}
	
	public int getCustomerOrder() {
		return customerOrder;
	}

	public void setCustomerOrder(int customerOrder) {
		this.customerOrder = customerOrder;
	}
	
    public String getHouseSort() {
        return houseSort;
    }

    public void setHouseSort(String houseSort) {
        this.houseSort = houseSort;
    }
    
    public int getHouseOrder() {
        return houseOrder;
    }

    public void setHouseOrder(int houseOrder) {
        this.houseOrder = houseOrder;
    }
	public int getVerifCustomerNum() {
		return verifCustomerNum;
	}

	public void setVerifCustomerNum(int verifCustomerNum) {
		this.verifCustomerNum = verifCustomerNum;
	}

}
