/*
 * Small helpers that Base64-encode a whole file, take a file's extension, and round a double
 * through BigDecimal.
 */
package com.zm.importmall.auxiliary.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;

public class FileUtils {

    public static String encodeToBase64(File file) {
        String encodedImage = null;
        if (file != null && file.exists()) {
            byte[] mBytes = new byte[(int) file.length()];
            try {
                FileInputStream fis = new FileInputStream(file);
                fis.read(mBytes);
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            encodedImage = Base64.encodeToString(mBytes, Base64.DEFAULT);
        }
        return encodedImage;
    }

    public static String getFileExtension(File file) {
        String extension = null;
        if (file != null && file.exists()) {
            String name = file.getName();
            // Takes the text after the last dot, so "photo.jpg" gives "jpg". A name with no dot
            // has lastIndexOf -1, so the whole name is returned.
            extension = name.substring(name.lastIndexOf(".") + 1);
        }
        return extension;
    }

    public static double roundDouble(double value, int scale, int roundingMode) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675 rounded to scale 2 with
        // ROUND_HALF_UP gives 2.67. roundingMode is one of BigDecimal's int ROUND_ constants.
        BigDecimal bd = new BigDecimal(value);
        BigDecimal round = bd.setScale(scale, roundingMode);
        return round.doubleValue();
    }
}
