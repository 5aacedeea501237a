// Stand-in for lzy ImagePicker (com.lzy.imagepicker.bean.ImageItem), which is not served from a
// Maven repository here: one picked image, handed back in the result list.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /** local file path of the image */
    public String path;
}
