/*
 * Data bean for the house form. UserService.authHouse sends house, province, city and file, while
 * image_url and house_auth only describe what the server already holds.
 */
package com.app.model.protocol.bean;

/**
 * house_auth: -1 none, 0 pending, 1 verified, 2 failed. file is the local photo to send, image_url
 * the stored one.
 */
public class HouseInfoB {
	private String house;
	private String province;
	private String city;
	/**
	 * Path of a local photo; posted as Base64 under the "image" field.
	 */
	private String file;
	private String image_url;
	/**
	 * Starts at -1 so a freshly created bean reads as never submitted.
	 */
	private int house_auth = -1;

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getHouse_auth() {
		return house_auth;
	}

	public void setHouse_auth(int house_auth) {
		this.house_auth = house_auth;
	}
}
