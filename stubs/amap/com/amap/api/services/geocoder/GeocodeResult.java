// Stand-in for the AMap SDK (not served by any registry): the answer type of a forward geocoding
// request. The app asks none, so the stand-in never makes one; the type is here for the
// OnGeocodeSearchListener callback the app implements.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
