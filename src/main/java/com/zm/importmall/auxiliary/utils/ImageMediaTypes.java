/*
 * Holds the OkHttp media type for PNG images, parsed once.
 */
package com.zm.importmall.auxiliary.utils;

import okhttp3.MediaType;

public class ImageMediaTypes {

    public static final MediaType IMAGE_PNG = MediaType.parse("image/png");

}
