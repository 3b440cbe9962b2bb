/* Stand-in for zxing-lite 1.x (com.king.zxing, served by no registry): only what the app calls, reading codes with the zxing core. */
package com.king.zxing;

/**
 * Stand-in for zxing-lite 1.x's scan result callback (no registry serves that library). Returning
 * true says the result was handled; otherwise CaptureHelper returns it to the activity's caller.
 */
public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
