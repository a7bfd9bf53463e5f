// Stand-in for the AMap search SDK's PoiItemDetail: the details of one place, which PoiSearch here
// never looks up (only the type is needed by its listener).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
