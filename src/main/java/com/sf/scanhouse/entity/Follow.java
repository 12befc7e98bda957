/*
 * One follow-up record: who followed up, how, what was said and when, plus validity and state
 * codes that have getters only.
 */
package com.sf.scanhouse.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 实体类--跟进记录
 */
public class Follow implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;// 跟进人
	private String method;// 跟进方式
	private String content;// 跟进内容
	private Date followDate;// 跟进时间
	private String validity;// 有效性，"2"为无效
	private String state;// 状态 "1"/"2"/"3"

	public Follow() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getFollowDate() {
		return followDate;
	}

	public void setFollowDate(Date followDate) {
		this.followDate = followDate;
	}

	public String getValidity() {
		return validity;
	}

	/**
	 * Returns the raw state code string. Turning it into text is left to callers.
	 */
	public String getState() {
		return state;
	}
}
