/*
 * Input checks built on whole-string regular expressions; each returns false for null and compiles
 * its pattern on every call.
 */
package com.valvarel.haierwireless.utils;

import java.util.regex.Pattern;

/**
 * 输入校验，合法时返回true
 */
public class StringUtils {
	/** 手机号：1开头的11位数字 */
	public static boolean isMobileNO(String mobile) {
		// The second digit must be 3 to 9, so 12345678901 fails.
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/** 密码：6到16位字母或数字 */
	public static boolean startCheck(String pwd) {
		return pwd != null && Pattern.matches("^[A-Za-z0-9]{6,16}$", pwd);
	}

	/** 用户名：2到16位汉字、字母、数字或下划线 */
	public static boolean isUsername(String name) {
		return name != null && Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}$", name);
	}

	public static boolean checkEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}
}
