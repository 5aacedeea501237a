// Stand-in for lzy ImagePicker (com.lzy.imagepicker.loader.ImageLoader), which is not served from a
// Maven repository here: the app supplies this to draw the thumbnails of the picker.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
