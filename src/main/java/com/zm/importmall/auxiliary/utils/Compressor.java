/*
 * Holds default image limits of 612 by 816 pixels, JPEG at quality 80, and an output folder named
 * images inside the app's cache directory.
 */
package com.zm.importmall.auxiliary.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class Compressor {

    private int maxWidth = 612;
    private int maxHeight = 816;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 80;
    private String destinationDirectory;

    public Compressor(Context context) {
        destinationDirectory = context.getCacheDir().getPath() + File.separator + "images";
    }

}
