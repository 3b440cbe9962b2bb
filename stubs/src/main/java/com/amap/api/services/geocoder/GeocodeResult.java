/* Stand-in for the AMap SDK (not served by any registry): only what the app calls, done with Android's own services. */
package com.amap.api.services.geocoder;

/** Result of a forward geocode, which the app never asks for. */
public class GeocodeResult {
}
