// Stand-in for the Baidu search SDK's MKTransitRouteResult: a transit route result; callers only pass it through, so it holds nothing.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
