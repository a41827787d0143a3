// Stand-in for the AMap SDK's PoiItemDetail: named by the POI search listener only; no detail search is asked for.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
