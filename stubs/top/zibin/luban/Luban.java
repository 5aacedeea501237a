// Stand-in for Luban (top.zibin.luban.Luban), the image compressor, which is not served from a Maven
// repository here. Each image at or above the ignoreBy size (KB) is decoded with a sample size that
// brings its longer side to at most 1280 px and written again as a JPEG into the app's cache folder
// luban_disk_cache; smaller images are returned as they are.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreBy = 100;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(List<String> list) {
            paths.addAll(list);
            return this;
        }

        public Builder load(File file) {
            paths.add(file.getAbsolutePath());
            return this;
        }

        /** images smaller than this many KB are not compressed */
        public Builder ignoreBy(int size) {
            ignoreBy = size;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** compresses every loaded image on the calling thread */
        public List<File> get() throws IOException {
            List<File> files = new ArrayList<>();
            for (String path : paths) {
                files.add(compress(path));
            }
            return files;
        }

        /** compresses one image on the calling thread */
        public File get(String path) throws IOException {
            return compress(path);
        }

        /** compresses the loaded images on a worker thread, reporting each to the listener */
        public void launch() {
            final Handler handler = new Handler(Looper.getMainLooper());
            if (listener != null) {
                listener.onStart();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final String path : paths) {
                        try {
                            final File file = compress(path);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onSuccess(file);
                                    }
                                }
                            });
                        } catch (final IOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onError(e);
                                    }
                                }
                            });
                        }
                    }
                }
            }).start();
        }

        private File compress(String path) throws IOException {
            File source = new File(path);
            if (!source.exists()) {
                throw new IOException("image not found: " + path);
            }
            if (source.length() < ignoreBy * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int longer = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            while (longer / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("not an image: " + path);
            }
            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File target = File.createTempFile("luban", ".jpg", dir);
            FileOutputStream out = new FileOutputStream(target);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
            return target;
        }
    }
}
