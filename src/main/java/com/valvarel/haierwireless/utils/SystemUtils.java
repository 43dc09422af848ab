/*
 * Process-wide helper holding one lazily created instance with status-code label tables, action
 * name strings and a server domain, plus static helpers for timestamp formatting, dp/px
 * conversion, connectivity checks, file copying and click debouncing. Instance members are reached
 * through getAgency(), which builds the tables once in the private constructor. The static helpers
 * keep no state except the last-click time, which every caller of isFastDoubleClick shares.
 * copyFile relies on closeSilently to release both streams whatever happens during the copy.
 */
package com.valvarel.haierwireless.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.util.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class SystemUtils {

	/**
	 * Single shared instance; null until the first getAgency() call.
	 */
	private static SystemUtils agency = null;

	public int photoSelectNum = 1;
	/**
	 * Maps status codes, as strings, to display labels; several codes share one label, and a code
	 * not in the map gives null from get().
	 */
	public HashMap<String, String> huiZhenState= null;//HashMap 存储 key-value对  HashMap基于hashing原理，我们通过put()和get()方法储存和获取对象。
	/**
	 * Second code-to-label table; it shares codes 0, 10 and 20 with huiZhenState, but for 30 to 60
	 * its labels differ, and 21 appears only here.
	 */
	public HashMap<String, String> zhuanZhenState = null;
	
	//正式域名
	public String linphoneDomain = "203.0.113.10";
	public int INDEX_TO_HUIZHEN_WRITE = 1000;
    
	/**
	 * Creates the instance on the first call and returns the same object afterwards, so the tables
	 * are built once per process.
	 */
	public static SystemUtils getAgency() {
		if (agency == null) {
			agency = new SystemUtils();
		}
		return agency;
	}

	private SystemUtils(){
		//会诊状态
		huiZhenState = new HashMap<String, String>();
		huiZhenState.put("10", "代审核");
		huiZhenState.put("20", "代审核");
		huiZhenState.put("30", "代审核");
		huiZhenState.put("31", "代审核");
		huiZhenState.put("40", "待会诊");
		huiZhenState.put("41", "待会诊");
		huiZhenState.put("50", "待提交会诊意见");
		huiZhenState.put("60", "待患者确认");
		huiZhenState.put("70", "已完成");
		huiZhenState.put("0", "订单取消");
		
		//转诊状态
		zhuanZhenState = new HashMap<String, String>();
		zhuanZhenState.put("10", "代审核");
		zhuanZhenState.put("20", "代审核");
		zhuanZhenState.put("21", "代审核");
		zhuanZhenState.put("30", "已审核");
		zhuanZhenState.put("40", "已审核");
		zhuanZhenState.put("50", "已审核");
		zhuanZhenState.put("60", "已审核");
		zhuanZhenState.put("0", "订单取消");
	}

	//注销广播接收器，未注册时忽略异常
	public void unregisterReceiverSafe(Context paramActivity, BroadcastReceiver paramBroadcastReceiver) {
		// Only IllegalArgumentException is swallowed; any other exception from unregisterReceiver
		// still reaches the caller.
		try {
			paramActivity.unregisterReceiver(paramBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			;
		}
	}
	
	/**
	 * Takes a Unix time in seconds, scales it to milliseconds and formats it in the device's
	 * default time zone; for example 0 gives 1970-01-01 00:00:00 when that zone is UTC.
	 */
	public static String conversionDate(long timeSta) {
		Date date = new Date((long)timeSta*1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateFormat = sdf.format(date);

		return dateFormat;
	}
	
	/**
	 * Same conversion as conversionDate but keeps only the date part, so in UTC both 0 and 86399
	 * give 1970-01-01.
	 */
	public static String conversionDateNotTime(long timeSta) {
		Date date = new Date((long)timeSta*1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateFormat = sdf.format(date);

		return dateFormat;
	}

	 /**
	  * These action names are instance fields, not static ones, so they are read through
	  * getAgency().
	  */
	 public  String ACTION_DISPLAY_WORKBENCH   =   "expert.action.display_workbench";          //显示工作台
	 public  String ACTION_DISPLAY_DOCTOR      =   "expert.action.display_doctor";             //显示医院
	 public  String ACTION_REFRESH_DOCTOR      =   "expert.action.refresh_doctor";             //刷新医院
	 public  String ACTION_DISPLAY_PATIENT     =   "expert.action.display_patient";            //显示患者
	 public  String ACTION_REFRESH_PATIENT     =   "expert.action.refresh_patient";            //刷新患者
	 public  String ACTION_DISPLAY_LIUYAN      =   "expert.action.display_liuyan";             //显示留言
	 public  String ACTION_DISPLAY_MYINFO      =   "expert.action.display_myinfo";             //显示我的
	 public  String ACTION_DISPLAY_HUIZHEN     =   "expert.action.display_huizhen";            //显示会诊
	 public  String ACTION_DISPLAY_ZHUANZHEN   =   "expert.action.display_zhuanzhen";          //显示转诊
	 public  String ACTION_DISPLAY_JIEDU       =   "expert.action.display_jiedu";              //显示解读
	 
	 
	 public  String ACTION_HIDE_WORKBENCH   =   "expert.action.hide_workbench";          //隐藏工作台
	 public  String ACTION_HIDE_DOCTOR      =   "expert.action.hide_doctor";             //隐藏医院
	 public  String ACTION_HIDE_PATIENT     =   "expert.action.hide_patient";            //隐藏患者
	 public  String ACTION_HIDE_LIUYAN      =   "expert.action.hide_liuyan";             //隐藏留言
	 public  String ACTION_HIDE_MYINFO      =   "expert.action.hide_myinfo";             //隐藏我的
	 public  String ACTION_HIDE_HUIZHEN     =   "expert.action.hide_huizhen";            //隐藏会诊
	 public  String ACTION_HIDE_ZHUANZHEN   =   "expert.action.hide_zhuanzhen";          //隐藏转诊
	 public  String ACTION_HIDE_JIEDU       =   "expert.action.hide_jiedu";              //隐藏解读

	 public  String ACTION_USER_LOGOUT      =   "expert.action.logout";         //用户退登
	 
	//根据手机的分辨率从 dp 的单位 转成为 px(像素)
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values: at density 2.0,
		// 10.3dp gives 20.6 + 0.5 = 21.1, truncated to 21.
		return (int) (dpValue * scale + 0.5f);
	}
	
	//根据手机的分辨率从 px(像素) 的单位 转成为 dp
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 21px at density 2.0 gives 10.5 + 0.5 = 11.0, so 11.
		return (int) (pxValue / scale + 0.5f);
	}
	
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true as soon as any reported network is in CONNECTED state; a missing service or
		// a null array falls through to false.
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 复制文件方法
	 * @param srcFile	源文件
	 * @param desFile	目标文件
	 * @return	true-成功；false-失败
	 */
	public static boolean copyFile(File srcFile,File desFile){
		InputStream in = null;
		OutputStream out = null;
		
		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(desFile);
			// Copies in 1024-byte chunks until read returns -1 at end of file; FileOutputStream
			// creates or truncates desFile before the first write.
			byte[] bytes = new byte[1024];
			int n = 0;
			while((n = in.read(bytes)) > 0){
				out.write(bytes, 0, n);
			}
		} catch (IOException e) {
			LogUtils.d("复制文件出错，from=" + srcFile + " to=" + desFile,e);
			// The finally block still closes both streams before false is returned; if opening
			// srcFile failed, out is still null and closeSilently skips it.
			return false;
		} finally {
			closeSilently(in);
			closeSilently(out);
		}
		return true;
	}
	
	/**
	 * 关闭接口方法
	 * @param c
	 */
	public static void closeSilently(Closeable c) {
		// Null is accepted so callers can pass streams that were never opened; a failing close is
		// only printed, never rethrown.
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//上次点击时间
	private static long lastClickTime;
	
	/**
     * 防止在1秒钟内重复点击按钮
     * @return
     */
    public static boolean isFastDoubleClick() { 
        // lastClickTime is static, so every caller shares one timer. A click is rejected only when
        // it lands 1 to 999 ms after the last accepted click, and rejected clicks do not move that
        // mark. For example, after a click accepted at 5000, a click at 5600 returns true and one
        // at 6100 returns false (6100 - 5000 = 1100). A difference of 0, or a negative one after
        // the clock moves back, counts as accepted.
        long time = System.currentTimeMillis(); 
        long timeD = time - lastClickTime;
        
        if ( 0< timeD &&  timeD < 1000) { 
            return true; 
        }     
        lastClickTime = time; 
        return false; 
    } 
}
