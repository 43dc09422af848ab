/*
 * Decides whether a remote version string is newer than the local one by comparing dot-separated
 * numeric segments from left to right.
 */
package com.valvarel.haierwireless.utils;

import android.util.Log;

/**
 * 版本检查
 */
public class VersionUtils {
	//true更新 false不更新
	public static boolean compareVersion(String localVersionName,String webVersionName){

		//V01.01.001
		String localVersion = localVersionName.replace("V", "");
		String webVersion = webVersionName.replace("V", "");
		Log.d("version","localVersion:"+localVersion+"  webVersion:"+webVersion);
		// Every V is removed and the segments are parsed with Integer.parseInt, so leading zeros
		// do not matter ("01" equals "1") and a non-numeric segment throws NumberFormatException.
		String[] localVersionList = localVersion.split("\\.");
		String[] webVersionList = webVersion.split("\\.");

		int localLen = localVersionList.length;
		int webLen = webVersionList.length;
		
		//最小长度 
		int minLen = localLen > webLen ? webLen : localLen;
		// The first differing segment decides: V01.01.001 against V01.02.000 returns true at the
		// second segment. Equal strings return false, and 1.2 against 1.2.1 returns true.
		for(int i= 0;i<minLen;i++){
			
			if(Integer.parseInt(localVersionList[i])<Integer.parseInt(webVersionList[i])){

				return true;
			}
			if(Integer.parseInt(localVersionList[i])==Integer.parseInt(webVersionList[i])){
				continue;
			}
			if(Integer.parseInt(localVersionList[i])>Integer.parseInt(webVersionList[i])){

				return false;
			}
		}

		//前缀相同时，更新版本段数更多则更新
		return localLen < webLen;
	}
}
