// Stand-in for the Baidu map SDK's Overlay: base of the map layers; draws nothing.
package com.baidu.mapapi.map;

public class Overlay {
}
