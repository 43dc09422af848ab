// Stand-in for the Baidu map SDK (not served by any registry): hands a route to the Baidu map app,
// a navigation app, by its URI, or to the browser as Baidu's web navigation page.
package com.baidu.mapapi.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {

	private static String ends(NaviParaOption para) {
		return "origin=latlng:" + para.startPoint.latitude + "," + para.startPoint.longitude + "|name:"
				+ Uri.encode(para.startName) + "&destination=latlng:" + para.endPoint.latitude + ","
				+ para.endPoint.longitude + "|name:" + Uri.encode(para.endName) + "&mode=driving";
	}

	/** Opens the route in the Baidu map app; throws when no such app is installed. */
	public static void openBaiduMapNavi(NaviParaOption para, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?" + ends(para)));
		if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			throw new ActivityNotFoundException("The Baidu map app is not installed");
		}
		context.startActivity(intent);
	}

	/** Opens the route as Baidu's web navigation page in the browser. */
	public static void openWebBaiduMapNavi(NaviParaOption para, Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://api.map.baidu.com/direction?" + ends(para) + "&output=html")));
	}
}
