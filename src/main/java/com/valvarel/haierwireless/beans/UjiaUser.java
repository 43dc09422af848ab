/*
 * Holds the user id, name and uuid returned by the login service as a plain mutable bean, with no
 * checks on its values.
 */
package com.valvarel.haierwireless.beans;

/**
 * 登录服务（IDS）返回的用户
 */
public class UjiaUser {
	private String userId;
	private String userName;
	private String uuid;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
