/* Stand-in for the AMap SDK (not served by any registry): only what the app calls, done with Android's own services. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
