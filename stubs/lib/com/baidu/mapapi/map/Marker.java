// Stand-in for the Baidu map SDK (not served by any registry), a map renderer: a marker on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	final MarkerOptions options;

	Marker(MarkerOptions options) {
		this.options = options;
	}

	public int getZIndex() {
		return options.zIndex;
	}

	public LatLng getPosition() {
		return options.position;
	}
}
