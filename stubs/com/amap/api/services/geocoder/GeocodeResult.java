// Stand-in for the AMap SDK's GeocodeResult: named by the geocode listener only; no forward geocoding is asked for.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
