// Stand-in for the AMap search SDK's GeocodeResult: the result of a name-to-point search, which
// GeocodeSearch here never runs (only the type is needed by its listener).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
