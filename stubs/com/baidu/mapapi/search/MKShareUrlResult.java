// Stand-in for the Baidu search SDK's MKShareUrlResult: a share-URL result; callers only pass it through, so it holds nothing.
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
