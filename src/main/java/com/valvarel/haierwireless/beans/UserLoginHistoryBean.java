/*
 * A stored login entry; the xUtils @Id annotation makes username its database primary key.
 */
package com.valvarel.haierwireless.beans;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class UserLoginHistoryBean implements Serializable {

	@Id
	public String username;
	public String password;
}
