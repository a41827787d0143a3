// Stand-in for the Baidu search SDK's MKBusLineResult: a bus line result; callers only pass it through, so it holds nothing.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
