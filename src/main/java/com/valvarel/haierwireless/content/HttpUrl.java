/*
 * Central table of server endpoint URLs: each constant appends a path to SERVER_ADDRESS, itself
 * SERVER_HOST plus /appPort, except UPLOAD_AVATORIMAGE, which points at an .ashx handler under
 * /appcommon on the host itself. Constants are initialized in declaration order, so SERVER_HOST
 * and SERVER_ADDRESS must stay declared above every constant that uses them, or the forward
 * reference fails to compile. The one method builds a coordinate conversion URL for two points.
 */
package com.valvarel.haierwireless.content;

public class HttpUrl {
	private static final String SERVER_HOST = "https://app.chargeservice.example";
	/**
	 * Changing this moves every /appPort endpoint at once, e.g. LOGIN becomes SERVER_HOST +
	 * "/appPort/login2".
	 */
	private static final String SERVER_ADDRESS = SERVER_HOST + "/appPort";
	public static final String LOGINBYID = SERVER_ADDRESS + "/LoginByID";
	public static final String GET_AREA_ID = SERVER_ADDRESS + "/GetAreaInfoByName";
	public static final String GET_CITY_ID = SERVER_ADDRESS + "/GetCityInfoByName";
	public static final String GET_AREA_STATION_BY_PAGE = SERVER_ADDRESS + "/GetAreaStationsByPageAndType";
	public static final String GET_ALL_STATION_TYPE = SERVER_ADDRESS + "/GetAllStationType";
	public static final String GET_CITY_STATION_BY_PAGE = SERVER_ADDRESS + "/GetCityStationsByPageAndType";

	public static final String LOGIN = SERVER_ADDRESS + "/login2";
	public static final String LOGIN_BY_HAIER_U = SERVER_ADDRESS + "/LoginByHaierU";
	public static final String REGISTER = SERVER_ADDRESS + "/RegisterMember";

	public static final String INSERT_CHARGINRECORD = SERVER_ADDRESS + "/InsertChargerecordNoLogin";

	/**
	 * Member variant of INSERT_CHARGINRECORD; the two paths differ only by the NoLogin suffix.
	 */
	public static final String INSERT_CHARGINRECORD_FOR_MEMBER = SERVER_ADDRESS + "/InsertChargerecord";

	public static final String GET_RECORD_BY_DATE = SERVER_ADDRESS + "/GetChargingRecordListByDate";

	public static final String GET_ACTIVITY_BY_CITYID = SERVER_ADDRESS + "/GetActivitiesByCityidAndStationType";

	public static final String GET_ACTIVITY_BY_AREAID = SERVER_ADDRESS + "/GetActivitiesByAreaidAndStationType";

	public static final String GET_ACTIVITY_BYSTATIONID = SERVER_ADDRESS + "/GetActivitiesByStationid";

	public static final String SEND_EMAIL_CHECKCODE = SERVER_ADDRESS + "/RemindPassword";

	public static final String FORGET_PWD = SERVER_ADDRESS + "/ChangePassword";

	public static final String GET_USEROINFO = SERVER_ADDRESS + "/GetMemberInfo";

	public static final String SAVE_INFO = SERVER_ADDRESS + "/SaveMemberInfo";

	/**
	 * UPLOAD_AVATOR and UPLOAD_AVATORIMAGE are distinct: this one is an /appPort method, the other
	 * an .ashx handler directly on the host.
	 */
	public static final String UPLOAD_AVATOR = SERVER_ADDRESS + "/UploadHeadimageNew";

	public static final String RESET_PWD = SERVER_ADDRESS + "/CheckOldPwdAndChange";

	public static final String GETLATESVERSION = SERVER_ADDRESS + "/GetLatestVersion";

	public static final String SEND_SUGGEST = SERVER_ADDRESS + "/SendSuggest";

	public static final String COMMITE_INFO = SERVER_ADDRESS + "/JoinQuestionnaire";

	public static final String GET_ACTIVITY_IMG = SERVER_ADDRESS + "/GetStartpageActivity";

	public static final String GET_ACTIVITY_BIG_PIC = SERVER_ADDRESS + "/GetActivityBigPic";

	public static final String GET_POINT_RECORD = SERVER_ADDRESS + "/GetScoreRecord";

	public static final String GET_POINT_RULE = SERVER_ADDRESS + "/GetScoreRule";
// 上传头像 的API
	public static final String UPLOAD_AVATORIMAGE = SERVER_HOST + "/appcommon/UploadFile.ashx";

	public static final String MESSAGE_LIST = SERVER_ADDRESS + "/GetPushMessageList";

	public static final String RECEIVE_ADDRESS = SERVER_ADDRESS + "/GetReceivedetails";

	public static final String ADD_NEW_ADDRESS = SERVER_ADDRESS + "/AddNewRecieivedetails";

	public static final String EDIT_NEW_ADDRESS = SERVER_ADDRESS + "/EditReceivedetails";

	public static final String GET_PRODUCT = SERVER_ADDRESS + "/GetWares";

	public static final String GET_PRODUCT_DETAIL = SERVER_ADDRESS + "/GetWareInfo";

	public static final String GO_CHANGE = SERVER_ADDRESS + "/BuyWareUseScore";

	public static final String GET_HASCHANGE = SERVER_ADDRESS + "/GetWaresYouBought";

	public static final String DELETE_ADDRESS = SERVER_ADDRESS + "/DeleteReceivedetails";

	/**
	 * Builds the Baidu coordinate conversion URL for the two points
	 * (maxLatiude, maxLongitude) and (latitude, longitude).
	 */
	public static final String BAIDU_GEOCONV(double maxLatiude, double maxLongitude, double latitude, double longitude) {
		// Each point is written longitude first and the two pairs are joined by ';', so maxLatiude
		// 30.1, maxLongitude 120.2, latitude 30.0, longitude 120.0 give
		// coords=120.2,30.1;120.0,30.0; doubles print in Java's default string form.
		return "http://api.map.baidu.com/geoconv/v1/?coords=" + maxLongitude + "," + maxLatiude + ";" + longitude + ","
				+ latitude + "&from=5&to=6" + "&ak=YOUR_BAIDU_AK&mcode=YOUR_SHA1_FINGERPRINT;com.valvarel.haierwireless";
	}
}
