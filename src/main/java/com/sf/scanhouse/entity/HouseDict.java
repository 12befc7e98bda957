/*
 * Holds one building-estate dictionary record as a Serializable bean: plain fields with
 * getter/setter pairs, plus two constructors. toString yields only the name, so an instance
 * converted to a string shows just that name.
 */
package com.sf.scanhouse.entity;

import java.io.Serializable;

/**
 * 实体类--楼盘字典
 * 
 */
public class HouseDict implements Serializable {
	/**
	 * Integer, so a record built with the no-argument constructor has a null id.
	 */
	private Integer id;// 楼盘ID
	private String name;// 名称
	private Integer uses;// 用途
	private Integer structure;// 结构
	private String years;// 年限
	private String equities;// 权属
	private String profileAddres;// 相关地址
	private String area;// 楼盘区域
	private String mapId;// 地图id
	/**
	 * The map id and coordinates are Strings that are never parsed here. A malformed or missing
	 * value is stored without error.
	 */
	private String coX;// 坐标
	private String coY;
	private Integer roomRule;//0：无规则  1：强规则  2：弱规则
	private String roomRuleStr;
	private String roomRuleEx;
	/**
	 * Values are stored as given. Nothing restricts roomRule or buildingRule to the listed codes,
	 * and either may be null.
	 */
	private Integer buildingRule;//0：无规则  1：强规则  2：弱规则
	private String roomRuleSample;
	private Integer verifyRepetition;

	/**
	 * Leaves every field null.
	 */
	public HouseDict(){}
	
	/**
	 * Sets only id and name; every other field, including roomRule and buildingRule, stays null.
	 */
	public HouseDict(Integer id, String name){
		this.id = id;
		this.name = name;
	}
	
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

	/**
	 * Returns name unchanged, so it returns null when name is unset. In that case a concatenation
	 * such as "x" + dict produces "xnull".
	 */
	public String toString() {
		return name;
	}

	public Integer getUses() {
		return uses;
	}

	public void setUses(Integer uses) {
		this.uses = uses;
	}

	public Integer getStructure() {
		return structure;
	}

	public void setStructure(Integer structure) {
		this.structure = structure;
	}

	public String getYears() {
		return years;
	}

	public void setYears(String years) {
		this.years = years;
	}

	public String getEquities() {
		return equities;
	}

	public void setEquities(String equities) {
		this.equities = equities;
	}

	public String getProfileAddres() {
		return profileAddres;
	}

	public void setProfileAddres(String profileAddres) {
		this.profileAddres = profileAddres;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getMapId() {
		return mapId;
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

	public String getCoX() {
		return coX;
	}

	public void setCoX(String coX) {
		this.coX = coX;
	}

	public String getCoY() {
		return coY;
	}

	public void setCoY(String coY) {
		this.coY = coY;
	}

	public Integer getRoomRule() {
		return roomRule;
	}

	public void setRoomRule(Integer roomRule) {
		this.roomRule = roomRule;
	}

	public String getRoomRuleStr() {
		return roomRuleStr;
	}

	public void setRoomRuleStr(String roomRuleStr) {
		this.roomRuleStr = roomRuleStr;
	}

	public String getRoomRuleSample() {
		return roomRuleSample;
	}

	public void setRoomRuleSample(String roomRuleSample) {
		this.roomRuleSample = roomRuleSample;
	}

	public Integer getBuildingRule() {
		return buildingRule;
	}

	public void setBuildingRule(Integer buildingRule) {
		this.buildingRule = buildingRule;
	}

	public Integer getVerifyRepetition() {
		return verifyRepetition;
	}

	public void setVerifyRepetition(Integer verifyRepetition) {
		this.verifyRepetition = verifyRepetition;
	}

	public String getRoomRuleEx() {
		return roomRuleEx;
	}

	public void setRoomRuleEx(String roomRuleEx) {
		this.roomRuleEx = roomRuleEx;
	}
	
}
