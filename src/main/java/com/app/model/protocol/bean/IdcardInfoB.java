/*
 * Data bean for the ID card form. UserService.authIdcard sends name, idcard and the three *_file
 * photo paths, while the *_url fields and idcard_auth only describe what the server already holds.
 */
package com.app.model.protocol.bean;

/**
 * idcard_auth: -1 none, 0 pending, 1 verified, 2 failed. The *_file fields are local photos to
 * send, the *_url fields the stored ones.
 */
public class IdcardInfoB {
	private String name;
	private String idcard;
	/**
	 * Posted as "whole_image".
	 */
	private String whole_image_file;
	/**
	 * Posted as "face_image".
	 */
	private String face_image_file;
	/**
	 * Posted as "back_image".
	 */
	private String back_image_file;
	private String whole_image_url;
	private String face_image_url;
	/**
	 * Starts at -1 for "never submitted"; UserCheckIdPresenter sets it to 0 after the server
	 * accepts a submission.
	 */
	private int idcard_auth = -1;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getWhole_image_file() {
		return whole_image_file;
	}

	public void setWhole_image_file(String whole_image_file) {
		this.whole_image_file = whole_image_file;
	}

	public String getFace_image_file() {
		return face_image_file;
	}

	public void setFace_image_file(String face_image_file) {
		this.face_image_file = face_image_file;
	}

	public String getBack_image_file() {
		return back_image_file;
	}

	public void setBack_image_file(String back_image_file) {
		this.back_image_file = back_image_file;
	}

	public String getWhole_image_url() {
		return whole_image_url;
	}

	public void setWhole_image_url(String whole_image_url) {
		this.whole_image_url = whole_image_url;
	}

	public String getFace_image_url() {
		return face_image_url;
	}

	public void setFace_image_url(String face_image_url) {
		this.face_image_url = face_image_url;
	}

	public int getIdcard_auth() {
		return idcard_auth;
	}

	public void setIdcard_auth(int idcard_auth) {
		this.idcard_auth = idcard_auth;
	}
}
