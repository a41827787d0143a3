// Stand-in for the AMap SDK's BusRouteResult: named by the route listener only; no bus route is asked for.
package com.amap.api.services.route;

public class BusRouteResult {
}
