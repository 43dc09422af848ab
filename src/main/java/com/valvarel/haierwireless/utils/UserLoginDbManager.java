/*
 * Stores and reads per-username login records through the xUtils DbUtils helper, in the database
 * named by DB_NAME. saveInfo and updateInfo both look the user up with getInfo first. saveInfo
 * then either inserts a new row or rewrites only the password column of the matching row, while
 * updateInfo only rewrites an existing password.
 */
package com.valvarel.haierwireless.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valvarel.haierwireless.beans.UserLoginHistoryBean;

public class UserLoginDbManager {

	private static UserLoginDbManager instance;
	/**
	 * Passed as the database name to DbUtils.create on every call.
	 */
	public static final String DB_NAME = "userlogin_table";
	
	public static UserLoginDbManager getInstance() {
		if (instance == null) {
			instance = new UserLoginDbManager();
		}
		return instance;
	}
	
	
	//存储用户登录信息
	public void saveInfo(Context context, UserLoginHistoryBean userLoginInfo) {
		DbUtils db = DbUtils.create(context,
				UserLoginDbManager.DB_NAME);
		// An existing row for this username decides between insert and update; a lookup that threw
		// also returns null, which sends it down the insert path.
		UserLoginHistoryBean userLogin = getInfo(context,userLoginInfo.username);
		try {
			if (userLogin == null) {
				db.save(userLoginInfo);
			} else {
				userLogin.username = userLoginInfo.username;
				userLogin.password = userLoginInfo.password;
				// Only the password column is written, matched on username; a DbException here or
				// in save is dropped silently.
				db.update(userLogin,
						WhereBuilder.b("username", "=", userLoginInfo.username),
						 "password");
			}
		} catch (DbException e) {
			
		}
	}
	
	//根据用户名查询 存储信息
	public UserLoginHistoryBean getInfo(Context context, String userName){
		DbUtils db = DbUtils.create(context, UserLoginDbManager.DB_NAME);
		 UserLoginHistoryBean returnBean = null;
		try {
			 returnBean = db.findFirst(Selector.from(UserLoginHistoryBean.class)
						.where("username", "=", userName));
			} catch (DbException e) {
				e.printStackTrace();
			}
		// Null when no row matches or the query threw.
		return returnBean;
	}
	//更新用户密码
	public void updateInfo(Context context, String userName,String newPwd,boolean isGes,boolean isLoging){	
		DbUtils db = DbUtils.create(context, UserLoginDbManager.DB_NAME);
		UserLoginHistoryBean returnBean = getInfo(context,userName);
	  // An unknown username leaves the database unchanged; no row is created.
	  if(returnBean != null){
			try {
		    	 returnBean.password = newPwd;
				 db.update(returnBean, WhereBuilder.b("username", "=", userName),"password");
			} catch (DbException e) {
				e.printStackTrace();
			}
	  }
		
	}
}
