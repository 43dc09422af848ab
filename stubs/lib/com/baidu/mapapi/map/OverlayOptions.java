// Stand-in for the Baidu map SDK (not served by any registry), a map renderer: what is laid over the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
