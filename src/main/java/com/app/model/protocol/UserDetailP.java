/*
 * The logged-in user's record: the sid goes with every form POST, and the two info beans hold the
 * verification data, either of which may be null.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.HouseInfoB;
import com.app.model.protocol.bean.IdcardInfoB;

public class UserDetailP extends BaseProtocol {
	/**
	 * Sent as the "sid" field; when null, UserService leaves the field out of the request.
	 */
	private String sid;
	private IdcardInfoB idcard_info;
	private HouseInfoB house_info;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public IdcardInfoB getIdcard_info() {
		return idcard_info;
	}

	public void setIdcard_info(IdcardInfoB idcard_info) {
		this.idcard_info = idcard_info;
	}

	public HouseInfoB getHouse_info() {
		return house_info;
	}

	public void setHouse_info(HouseInfoB house_info) {
		this.house_info = house_info;
	}
}
