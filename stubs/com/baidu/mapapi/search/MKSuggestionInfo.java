// Stand-in for the Baidu search SDK's MKSuggestionInfo: one suggested keyword and its city.
package com.baidu.mapapi.search;

public class MKSuggestionInfo {
	public String key;
	public String city;
}
