// Stand-in for the Baidu search SDK's MKAddrInfo: an address (reverse geocode) result; callers only pass it through, so it holds nothing.
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
