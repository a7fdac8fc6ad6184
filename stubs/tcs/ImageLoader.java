// Stand-in for the host app's image loader: shows local image files in ImageViews (load(Uri) decodes off the main thread).
package tcs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    // the request each view waits for; touched on the main thread only
    private final Map<ImageView, Request> mPending = new WeakHashMap<>();
    private ExecutorService mExecutor;
    private boolean mShutdown;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public ImageLoader build() {
            return new ImageLoader();
        }
    }

    // Shows the placeholder, or the image when key names a readable local file; true when the image is shown.
    public boolean loadImage(ImageView view, Drawable placeholder, String key) {
        mPending.remove(view);
        view.setImageDrawable(placeholder);
        if (key == null || !new File(key).canRead()) {
            return false;
        }
        Bitmap bitmap = decode(key, 0, 0);
        if (bitmap == null) {
            return false;
        }
        view.setImageBitmap(bitmap);
        return true;
    }

    public Request load(Uri uri) {
        return new Request(uri);
    }

    public void cancelLoad(ImageView view) {
        mPending.remove(view);
    }

    public void cancelRequest(ImageView view) {
        cancelLoad(view);
    }

    public void shutdown() {
        mShutdown = true;
        mPending.clear();
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
    }

    public class Request {
        private final Uri mUri;
        private int mWidth;
        private int mHeight;

        Request(Uri uri) {
            mUri = uri;
        }

        public Request resize(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public void into(final ImageView view) {
            if (mShutdown) {
                return;
            }
            mPending.put(view, this);
            final String path = mUri == null || !(mUri.getScheme() == null || "file".equals(mUri.getScheme()))
                    ? null : mUri.getPath();
            if (mExecutor == null) {
                mExecutor = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r, "ImageLoader");
                    t.setDaemon(true);
                    return t;
                });
            }
            mExecutor.execute(() -> {
                final Bitmap bitmap = path == null ? null : decode(path, mWidth, mHeight);
                mMainHandler.post(() -> {
                    if (mPending.get(view) == Request.this) {
                        mPending.remove(view);
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            });
        }
    }

    // Decodes a file, scaled to width x height when both are positive; null when it is not an image.
    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        Bitmap bitmap = decodeFile(path, options);
        if (bitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
