// Stand-in for Luban (top.zibin.luban.OnCompressListener), the image compressor, which is not served
// from a Maven repository here: callbacks of an asynchronous compression, run on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
