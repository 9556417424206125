// Stand-in for the Baidu map SDK's MapPoi: a point of interest on the base map; the stand-in map
// shows none, so onMapPoiClick is never called.
package com.baidu.mapapi.map;

public class MapPoi {
}
