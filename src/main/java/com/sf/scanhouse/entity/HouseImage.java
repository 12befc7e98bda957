/*
 * One picture slot in a house's photo grid. It is a server image with a relative path, a local
 * file, or the add button, told apart by type.
 */
package com.sf.scanhouse.entity;

/**
 * 实体类--房源图片
 */
public class HouseImage {
	private Integer id;// 图片id，本地图片为null
	/**
	 * Client marker, not sent by the server: "add" is the add button, "loca" a local file, and
	 * anything else (null included) a server image.
	 */
	private String type;
	private String photo;// 服务器相对路径
	private String loca;// 本地文件路径

	public HouseImage() {
	}

	public Integer getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLoca() {
		return loca;
	}

	public void setLoca(String loca) {
		this.loca = loca;
	}
}
