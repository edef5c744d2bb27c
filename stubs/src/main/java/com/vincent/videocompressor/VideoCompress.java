// Stand-in for VideoCompress (com.vincent.videocompressor, fishwjy/VideoCompressor), which no registry here serves.
// No video codec runs here: "compressing" copies the input file to the output path on a background thread. The
// listener is called on the main thread, as the library does: onStart, onProgress (percent), then onSuccess or onFail.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {
    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            boolean ok = false;
            File src = new File(String.valueOf(srcPath));
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
                byte[] buf = new byte[65536];
                long total = Math.max(1, src.length()), done = 0;
                int shown = -1;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    final int percent = (int) Math.min(100, 100 * done / total);
                    if (percent != shown) main.post(() -> listener.onProgress(percent));
                    shown = percent;
                }
                ok = true;
            } catch (IOException e) {
                android.util.Log.w("VideoCompress", "cannot copy " + srcPath + " to " + destPath, e);
            }
            final boolean success = ok;
            main.post(success ? listener::onSuccess : listener::onFail);
        }, "VideoCompress").start();
    }
}
