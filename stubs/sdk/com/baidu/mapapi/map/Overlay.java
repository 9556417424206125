// Stand-in for the Baidu map SDK's Overlay: base of what is put on a map (nothing is drawn).
package com.baidu.mapapi.map;

public abstract class Overlay {
}
