package com.weltero.tpc.tp4.resource;

import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * LRU cache of shaders capped by bitmap bytes. Between startDrawingTrace and stopDrawingTrace,
 * every shader that is fetched or stored is marked as drawing. An evicted shader that is still
 * marked this way is kept out of the cache until stopDrawingTrace disposes it.
 */
final class BitmapShaderCache {

    private LruCache<BitmapShaderKey, BitmapSizedShader> cache;
    private final HashMap<BitmapShaderKey, BitmapSizedShader> drawingShaders = new HashMap<>();
    private final ArrayList<BitmapSizedShader> evictedDrawingShaders = new ArrayList<>();
    private boolean isInOnDraw = false;

    public BitmapShaderCache(int maxSizeInBytes) {
        cache = new LruCache<BitmapShaderKey, BitmapSizedShader>(maxSizeInBytes) {

            @Override
            protected int sizeOf(BitmapShaderKey key, BitmapSizedShader value) {
                // The cost is the shader's bitmap byte count, so maxSizeInBytes limits memory, not
                // the number of entries.
                return value.getSize();
            }

            @Override
            protected void entryRemoved(boolean evicted, BitmapShaderKey key,
                                        BitmapSizedShader oldValue, BitmapSizedShader newValue) {
                // Shaders still in use by the current draw pass are disposed when it ends. Putting
                // one back would evict the next, without end once all of them are drawing.
                if (evicted && isInOnDraw && oldValue.isDrawing()) {
                    evictedDrawingShaders.add(oldValue);
                } else {
                    oldValue.dispose();
                }
            }

        };
    }

    public void put(BitmapShaderKey key, BitmapSizedShader value) {
        if (isInOnDraw) {
            value.setDrawing(true);
            drawingShaders.put(key, value);
        }
        cache.put(key, value);
    }

    public BitmapSizedShader get(BitmapShaderKey key) {
        BitmapSizedShader shader = cache.get(key);
        if (shader != null) {
            if (isInOnDraw) {
                shader.setDrawing(true);
                drawingShaders.put(key, shader);
            }
        }
        return shader;
    }

    public void evictAll() {
        // The flag is cleared first so that evictAll disposes every entry, including those marked
        // as drawing, instead of putting them back.
        isInOnDraw = false;
        cache.evictAll();
    }

    public void startDrawingTrace() {
        drawingShaders.clear();
        isInOnDraw = true;
    }

    public void stopDrawingTrace() {
        // The flag is cleared before unmarking so that evictions from here on dispose normally.
        isInOnDraw = false;
        for (BitmapSizedShader value : drawingShaders.values()) {
            value.setDrawing(false);
        }
        drawingShaders.clear();
        for (BitmapSizedShader value : evictedDrawingShaders) {
            value.dispose();
        }
        evictedDrawingShaders.clear();
    }

    public int getSize() {
        return cache.size();
    }
}
