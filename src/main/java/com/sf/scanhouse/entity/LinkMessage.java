/*
 * One conversation in the locally stored message list: the other employee's id and name, the
 * current user's id, the last message's type, text and send time, and how many messages are
 * unread. Plain getters and setters carry the values, and compareTo gives the natural order used
 * when a list of these is sorted. Since the class is Serializable, instances can also be passed
 * whole between components.
 */
package com.sf.scanhouse.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 实体类--消息列表中的会话（本地保存）
 */
public class LinkMessage implements Serializable, Comparable<LinkMessage> {
	/**
	 * Fixed so that serialized instances stay readable while the set of fields does not change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every instance field is a column of the local table, so only simple types belong here. id
	 * is the primary key; LinkMessageDao sets it to the numeric dfId on first insert.
	 */
	private Integer id;
	private String dfId;// 对方员工id
	private Integer userId;// 当前登录用户id
	private String name;// 对方名称
	private String msgType;// 消息类型
	private String photoPath;// 头像相对路径
	private String content;// 最后一条内容
	private Date send;// 最后发送时间
	private int newCount;// 未读条数

	public LinkMessage() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDfId() {
		return dfId;
	}

	public void setDfId(String dfId) {
		this.dfId = dfId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getSend() {
		return send;
	}

	public void setSend(Date send) {
		this.send = send;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	/**
	 * 最新的排在前面，与"send desc"一致；没有发送时间的排在最后
	 */
	@Override
	public int compareTo(LinkMessage another) {
		// Two entries without a send time compare as equal (0), so a sort keeps their relative
		// order.
		if (send == null) {
			return another.send == null ? 0 : 1;
		}
		if (another.send == null) {
			return -1;
		}
		// The operands are swapped to get descending order. With this entry sent at 10:00 and
		// another at 09:00, another.send.compareTo(send) is negative, so this one sorts first.
		return another.send.compareTo(send);
	}
}
