package jp.obtenor.app.cocoppa_pot.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Keeps the loader's bitmaps in memory, up to an eighth of the heap; the least recently used go
 * first.
 */
public class ImageMemoryCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> cache;

    public ImageMemoryCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
