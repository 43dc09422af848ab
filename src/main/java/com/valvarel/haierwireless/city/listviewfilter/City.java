/*
 * Holds a city's name, full pinyin and pinyin initial.
 */
package com.valvarel.haierwireless.city.listviewfilter;

public class City {

	/**
	 * 城市名
	 */
	public String name;
	/**
	 * 城市名首字母
	 */
	public String firstChar;
	/**
	 * 城市名全拼
	 */
	public String pinyin;

	/**
	 * firstChar takes pinyin's first character, so "beijing" gives "b"; an empty pinyin throws.
	 */
	public City( String name, String pinyin) {
		this.name = name;
		this.pinyin = pinyin;
		firstChar = pinyin.substring(0, 1);
	}

	public City() {
	}

}
