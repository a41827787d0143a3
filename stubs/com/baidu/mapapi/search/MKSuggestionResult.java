// Stand-in for the Baidu search SDK's MKSuggestionResult: passed through to the listener; nothing of it is read.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
