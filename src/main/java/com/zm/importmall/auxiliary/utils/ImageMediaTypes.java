package com.zm.importmall.auxiliary.utils;

import a.u;

public class ImageMediaTypes {

    /**
     * Holds the media type for PNG images.
     */
    public static final u IMAGE_PNG = u.a("image/png");

}
