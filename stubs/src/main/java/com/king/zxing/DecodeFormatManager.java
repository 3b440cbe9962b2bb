/* Stand-in for zxing-lite 1.x (com.king.zxing, served by no registry): only what the app calls, reading codes with the zxing core. */
package com.king.zxing;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for zxing-lite 1.x's sets of barcode formats (no registry serves that library).
 */
public final class DecodeFormatManager {

    public static final Set<BarcodeFormat> QR_CODE_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.QR_CODE));

    private DecodeFormatManager() {
    }
}
