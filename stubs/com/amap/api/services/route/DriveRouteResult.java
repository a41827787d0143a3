// Stand-in for the AMap SDK's DriveRouteResult: named by the route listener only; no drive route is asked for.
package com.amap.api.services.route;

public class DriveRouteResult {
}
