// Part of the stand-in for MediaPicker (net.alhazmy13.mediapicker), which no registry here serves (the library's own
// ImageActivity / VideoActivity): asks the system for a file (ACTION_GET_CONTENT), saves what was picked into the
// builder's directory (an image scaled down to fit the asked size and re-compressed) and returns the saved paths to the
// caller as an ArrayList<String> extra. Must be declared in the manifest.
package net.alhazmy13.mediapicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PickerActivity extends Activity {
    public static final String TYPE = "type", RESULT_KEY = "resultKey", DIRECTORY = "directory", EXTENSION = "extension",
            WIDTH = "width", HEIGHT = "height", QUALITY = "quality", MULTIPLE = "multiple", DEBUG = "debug";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType(getIntent().getStringExtra(TYPE))
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(MULTIPLE, false));
        startActivityForResult(pick, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<Uri> picked = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) picked.add(clip.getItemAt(i).getUri());
            else if (data.getData() != null) picked.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : picked) {
            try {
                paths.add(save(uri, paths.size()));
            } catch (IOException e) {
                Log.w("MediaPicker", "cannot save " + uri, e);
            }
        }
        if (getIntent().getBooleanExtra(DEBUG, false)) Log.d("MediaPicker", "picked " + picked + " -> " + paths);
        if (paths.isEmpty()) setResult(RESULT_CANCELED);
        else setResult(RESULT_OK, new Intent().putStringArrayListExtra(getIntent().getStringExtra(RESULT_KEY), paths));
        finish();
    }

    private String save(Uri uri, int index) throws IOException {
        Intent in = getIntent();
        File dir = new File(String.valueOf(in.getStringExtra(DIRECTORY)));
        if (!dir.isDirectory() && !dir.mkdirs()) dir = getCacheDir();
        String ext = in.getStringExtra(EXTENSION);
        File out = new File(dir, System.currentTimeMillis() + "_" + index + ext);
        int width = in.getIntExtra(WIDTH, 0), height = in.getIntExtra(HEIGHT, 0);
        Bitmap bitmap = null;
        if (width > 0 && height > 0) {
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(is);
            }
        }
        try (OutputStream os = new FileOutputStream(out)) {
            if (bitmap != null) {
                float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                bitmap.compress(".png".equals(ext) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                        in.getIntExtra(QUALITY, 80), os);
            } else {
                try (InputStream is = getContentResolver().openInputStream(uri)) {
                    if (is == null) throw new IOException("no content at " + uri);
                    byte[] buf = new byte[65536];
                    for (int n; (n = is.read(buf)) > 0; ) os.write(buf, 0, n);
                }
            }
        }
        return out.getAbsolutePath();
    }
}
