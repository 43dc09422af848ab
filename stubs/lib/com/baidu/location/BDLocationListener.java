// Stand-in for the Baidu location SDK (not served by any registry), a location service: a fix's listener.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
