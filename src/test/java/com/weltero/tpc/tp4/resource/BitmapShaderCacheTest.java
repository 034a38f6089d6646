/*
 * Checks that BitmapShaderCache, sized for one 100×100 ARGB_8888 bitmap, keeps shaders added
 * during a drawing trace until stopDrawingTrace. Only then does it dispose of the evicted shader,
 * while keeping the latest one.
 */
package com.weltero.tpc.tp4.resource;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapShaderCacheTest {

    private static BitmapSizedShader shader(String path) {
        return new BitmapSizedShader(new BitmapShaderKey(path), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void shadersOfOneDrawPassBeyondTheLimitAreKeptUntilItEndsAndThenDisposed() {
        // The limit is 100 * 100 * 4 = 40000 bytes, exactly one shader's bitmap at 4 bytes per
        // pixel, so the second put goes over it.
        BitmapShaderCache cache = new BitmapShaderCache(100 * 100 * 4);
        BitmapSizedShader first = shader("a.png"), second = shader("b.png");
        cache.startDrawingTrace();
        cache.put(first.getKey(), first);
        cache.put(second.getKey(), second);
        assertNotNull(first.getBitmap());
        cache.stopDrawingTrace();

        // A disposed shader shows up as a null bitmap once the trace has ended.
        assertNull(first.getBitmap());
        assertSame(second, cache.get(second.getKey()));
    }
}
