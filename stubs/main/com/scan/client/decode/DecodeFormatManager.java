/*
 * getFormats builds a new set on each call, joining both fixed sets.
 */
package com.scan.client.decode;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Set;

/**
 * Replacement for the barcode-scanner client, which no registry serves: the barcode formats a
 * parcel label carries.
 */
public class DecodeFormatManager {

    public static final Set<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.ITF, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E);

    public static final Set<BarcodeFormat> TWO_D_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX);

    public static Set<BarcodeFormat> getFormats() {
        Set<BarcodeFormat> formats = EnumSet.copyOf(ONE_D_FORMATS);
        formats.addAll(TWO_D_FORMATS);
        return formats;
    }
}
