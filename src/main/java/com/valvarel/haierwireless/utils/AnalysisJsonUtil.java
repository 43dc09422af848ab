/*
 * Static helpers that turn server JSON text into bean objects using org.json and Gson. The
 * single-object parsers return null for null input or the literal reply "noresult"; otherwise they
 * check that the text is a JSON object and map it onto the bean class. The list parsers read the
 * "Rows" array of a top-level object and copy each mapped element into a fresh ArrayList, which is
 * returned even when parsing fails, so they never return null. getAgency hands out a lazily
 * created instance, but every parser is static and needs none.
 */
package com.valvarel.haierwireless.utils;

import com.google.gson.Gson;
import com.valvarel.haierwireless.beans.ActivityBean;
import com.valvarel.haierwireless.beans.AddressinfoBean;
import com.valvarel.haierwireless.beans.ChargeRecordBean;
import com.valvarel.haierwireless.beans.MessageBean;
import com.valvarel.haierwireless.beans.PointBean;
import com.valvarel.haierwireless.beans.PointChangeBean;
import com.valvarel.haierwireless.beans.PointHasChangeBean;
import com.valvarel.haierwireless.beans.StartActivityBean;
import com.valvarel.haierwireless.beans.StationBean;
import com.valvarel.haierwireless.beans.StationTypeBean;
import com.valvarel.haierwireless.beans.UserinfoBean;
import com.valvarel.haierwireless.beans.VerionBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisJsonUtil {

	/**
	 * Created on the first getAgency call and reused afterwards.
	 */
	private static AnalysisJsonUtil agency = null;

	public static AnalysisJsonUtil getAgency() {
		if (agency == null)
			agency = new AnalysisJsonUtil();
		return agency;
	}

	private AnalysisJsonUtil() {

	}

	/**
	 * 用户个人信息
	 */
	public static UserinfoBean getUserInfoBean(String json) {
		UserinfoBean bean = null;
		// The trim makes "noresult" count even with surrounding whitespace.
		if (json != null && !json.trim().equals("noresult")) {

			// Pre-assigned so that a parse failure returns this empty bean, not null: for input
			// "abc" the JSONObject step throws and a default UserinfoBean comes back.
			bean = new UserinfoBean();
			try {
				// Round-tripping through JSONObject rejects text that is not a JSON object, such
				// as a top-level array, before Gson sees it.
				json = new JSONObject(json).toString();
				Gson gson = new Gson();
				bean = gson.fromJson(json, UserinfoBean.class);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
		return bean;
	}

	/**
	 * 版本信息
	 */
	public static VerionBean getVersionBean(String json) {
		VerionBean bean = null;
		if (json != null && !json.trim().equals("noresult")) {

			bean = new VerionBean();
			try {
				json=new JSONObject(json).toString();
				Gson gson = new Gson();
				bean = gson.fromJson(json, VerionBean.class);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
		return bean;
	}

	/**
	 * 登录信息
	 */
	public static UserinfoBean getLoginUserBean(String json) {
		UserinfoBean bean = null;
		if (json != null && !json.trim().equals("noresult")) {

			bean = new UserinfoBean();
			try {
				json = new JSONObject(json).toString();
				Gson gson = new Gson();
				bean = gson.fromJson(json, UserinfoBean.class);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
		return bean;
	}

	/**
	 * 开始活动信息
	 */
	public static StartActivityBean getStartActivityBean(String json) {
		StartActivityBean bean = null;
		if (json != null && !json.trim().equals("noresult")) {

			bean = new StartActivityBean();
			try {
				json=new JSONObject(json).toString();
				Gson gson = new Gson();
				bean = gson.fromJson(json, StartActivityBean.class);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
		return bean;
	}

	/**
	 * 积分兑换列表
	 */
	public static List<PointChangeBean> parseProList(String json) {
		List<PointChangeBean> proList = new ArrayList<PointChangeBean>();
		try {
			// A missing "Rows" key or a non-array value throws JSONException; for
			// {"Rows":[{...},{...}]} only the two-element array text goes on to Gson.
			json = new JSONObject(json).getJSONArray("Rows").toString();
			Gson gson = new Gson();
			PointChangeBean[] pro = gson.fromJson(json, PointChangeBean[].class);
			// An empty array "[]" gives a zero-length array, so the list stays empty.
			if (pro != null && pro.length > 0) {
				for (PointChangeBean PointChangeBean : pro) {
					proList.add(PointChangeBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return proList;
	}

	/**
	 * 我的兑换信息
	 */
	public static List<PointHasChangeBean> parseHasList(String json) {
		List<PointHasChangeBean> proList = new ArrayList<PointHasChangeBean>();
		try {
			json = new JSONObject(json).getJSONArray("Rows").toString();
			Gson gson = new Gson();
			PointHasChangeBean[] pro = gson.fromJson(json, PointHasChangeBean[].class);
			if (pro != null && pro.length > 0) {
				for (PointHasChangeBean haschange : pro) {
					proList.add(haschange);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return proList;
	}
	
	/**
	 * 服务查询站点类型
	 */
	public static List<StationTypeBean> getAllStationTypeBean(String json) {
		List<StationTypeBean> proList = new ArrayList<StationTypeBean>();
		try {
			json = new JSONObject(json).getJSONArray("Rows").toString();
			Gson gson = new Gson();
			StationTypeBean[] pro = gson.fromJson(json, StationTypeBean[].class);
			if (pro != null && pro.length > 0) {
				for (StationTypeBean allStationType : pro) {
					proList.add(allStationType);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return proList;
	}
	
	/**
	 * 信息列表
	 */
	public static List<MessageBean> getMessageListBean(String json) {
		List<MessageBean> proList = new ArrayList<MessageBean>();
		try {
			json = new JSONObject(json).getJSONArray("Rows").toString();
			Gson gson = new Gson();
			MessageBean[] pro = gson.fromJson(json, MessageBean[].class);
			if (pro != null && pro.length > 0) {
				for (MessageBean allStationType : pro) {
					proList.add(allStationType);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return proList;
	}
	
	/**
	 * 充电记录
	 */
	public static List<ChargeRecordBean> getRecordListBean(String json) {
		List<ChargeRecordBean> proList = new ArrayList<ChargeRecordBean>();
		try {
			json = new JSONObject(json).getJSONArray("Rows").toString();
			Gson gson = new Gson();
			ChargeRecordBean[] pro = gson.fromJson(json, ChargeRecordBean[].class);
			if (pro != null && pro.length > 0) {
				for (ChargeRecordBean allStationType : pro) {
					proList.add(allStationType);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return proList;
	}
	
	/**
	 * 地址信息
	 */
	public static List<AddressinfoBean> getAdressBean(String json) {
		List<AddressinfoBean> proList = new ArrayList<AddressinfoBean>();
		try {
			json = new JSONObject(json).getJSONArray("Rows").toString();
			Gson gson = new Gson();
			AddressinfoBean[] address = gson.fromJson(json, AddressinfoBean[].class);
			if (address != null && address.length > 0) {
				for (AddressinfoBean addressinfoBean : address) {
					proList.add(addressinfoBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return proList;
	}
	
	/**
	 * 获取积分
	 */
	public static List<PointBean> getPointsBean(String json) {
		List<PointBean> proList = new ArrayList<PointBean>();
		try {
			json = new JSONObject(json).getJSONArray("Rows").toString();
			Gson gson = new Gson();
			PointBean[] pro = gson.fromJson(json, PointBean[].class);
			if (pro != null && pro.length > 0) {
				for (PointBean allStationType : pro) {
					proList.add(allStationType);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return proList;
	}
	
	/**
	 * 站点搜索
	 */
	public static List<StationBean> getStationBean(String json) {
		List<StationBean> proList = new ArrayList<StationBean>();
		try {
			json = new JSONObject(json).getJSONArray("Rows").toString();
			Gson gson = new Gson();
			StationBean[] station= gson.fromJson(json, StationBean[].class);
			if (station != null && station.length > 0) {
				for (StationBean stationBean : station) {
					proList.add(stationBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return proList;
	}
	
	/**
	 * 活动查询
	 */
	public static List<ActivityBean> getActivityBean(String json) {
		List<ActivityBean> proList = new ArrayList<ActivityBean>();
		try {
			json = new JSONObject(json).getJSONArray("Rows").toString();
			Gson gson = new Gson();
			ActivityBean[] station= gson.fromJson(json, ActivityBean[].class);
			if (station != null && station.length > 0) {
				for (ActivityBean stationBean : station) {
					proList.add(stationBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return proList;
	}
	
}
