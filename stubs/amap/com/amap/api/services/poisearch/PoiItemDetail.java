// Stand-in for the AMap SDK (not served by any registry): the detail type of one place. The app asks
// for no details, so the stand-in never makes one; the type is here for the OnPoiSearchListener
// callback the app implements.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
