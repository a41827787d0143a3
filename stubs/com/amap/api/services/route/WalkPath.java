// Stand-in for the AMap SDK's WalkPath: the walk path of a route; nothing of it is read, so it holds nothing.
package com.amap.api.services.route;

public class WalkPath {
}
