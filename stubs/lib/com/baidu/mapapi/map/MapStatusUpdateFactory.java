// Stand-in for the Baidu map SDK (not served by any registry), a map renderer: makes moves of the map's centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(target);
	}
}
