/*
 * Holds one chat message: its id, sender, send time, text and message kind from the server, plus
 * the display type that the client sets.
 */
package com.sf.scanhouse.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 实体类--聊天消息
 */
public class ChatMessage implements Serializable {
	/**
	 * A fixed serialization version, so saved forms still load after field changes, as long as
	 * those changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id and authorId have getters but no setters, so code using this class can only read them.
	 */
	private Integer id;// 消息id
	/**
	 * Set by the client, not the server: 1 left text, 2 own text, 4 file, 5 left voice, 6 own
	 * voice (see Constants.CHAT_*). Starts at 0.
	 */
	private int type;
	private Date send;// 发送时间
	private Integer authorId;// 发送人id
	private String authorName;// 发送人
	private String content;// 内容
	private String msgType;// 消息类型，如"私人消息"

	public Integer getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getSend() {
		return send;
	}

	public void setSend(Date send) {
		this.send = send;
	}

	public Integer getAuthorId() {
		return authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
}
