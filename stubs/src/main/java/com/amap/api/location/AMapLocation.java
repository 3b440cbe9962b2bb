/* Stand-in for the AMap SDK (not served by any registry): only what the app calls, done with Android's own services. */
package com.amap.api.location;

import android.location.Location;

/** A fix from the platform location service; errorCode 0 means it is valid. */
public class AMapLocation extends Location {
    private int errorCode;

    public AMapLocation(Location location, int errorCode) {
        super(location);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
