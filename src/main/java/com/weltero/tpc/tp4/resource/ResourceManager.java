/*
 * Loads, builds and caches the drawing resources a project needs: image shaders, part images from
 * the app assets, border, mask and text shaders, typefaces and color filters. Most shader lookups
 * fill the one shared shaderKey, look it up in bitmapShaderCache, and on a miss store a copy() of
 * the key with the new shader. Image files are read whole into one shared byte buffer and then
 * decoded from it. start(Context) must run before any asset lookup or use of the offscreen buffer;
 * stop() empties the shader cache and drops those references again.
 */
package com.weltero.tpc.tp4.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.weltero.tpc.Application;
import com.weltero.tpc.tp4.manager.Manager;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.enums.BorderID;
import com.weltero.tpc.tp4.model.enums.ButtonType;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.model.info.Font;
import com.weltero.tpc.tp4.render.border.BorderAssembler;
import com.weltero.tpc.tp4.script.ScriptC_MaskGenerator;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public final class ResourceManager implements Manager {

    private static final String ITALIC_SUBFAMILY_NAME = "Italic";
    private static final String BOLD_SUBFAMILY_NAME = "Bold";
    private static final String BOLD_ITALIC_SUBFAMILY_NAME = "Bold Italic";

    private static final int MAX_PALETTE_SIZE = 2048;

    /**
     * Single shared filter that keeps alpha and writes the same weighted mix of red, green and
     * blue into all three color channels.
     */
    public static final ColorMatrixColorFilter GRAY_SCALE_FILTER = new ColorMatrixColorFilter(new float[]
            {
                    0.3019608f, 0.5882353f, 0.10980392f, 0, 0,
                    0.3019608f, 0.5882353f, 0.10980392f, 0, 0,
                    0.3019608f, 0.5882353f, 0.10980392f, 0, 0,
                    0, 0, 0, 1, 0
            });

    public final FileManager fileManager;

    /**
     * Keyed by font file path joined with the subfamily name; it has no size bound and holds only
     * successful loads.
     */
    private final HashMap<String, Typeface> typeFaceCache;

    /**
     * Keyed by the ARGB color int and holds at most MAX_PALETTE_SIZE filters before least recently
     * used ones are dropped.
     */
    private final LruCache<Integer, ColorMatrixColorFilter> colorFilterCache;

    private final LruCache<Integer, ColorMatrixColorFilter> solidInvertAlphaColorFilterCache;

    private final BorderAssembler borderAssembler;

    private AssetManager assetManager;

    private final BitmapShaderCache bitmapShaderCache;

    private final BitmapFactory.Options options;

    private final BitmapFactory.Options optionsReuse;

    /**
     * Shared by every file decode, so a file must be decoded before the next file is read into it.
     */
    private final ByteBuffer decodeByteBuffer;

    private Canvas bufferCanvas;

    /**
     * Scratch 4x5 color matrix for both filter builders; entries they never set stay zero from
     * allocation.
     */
    private float[] colorMatrix;

    private Bitmap buffer;

    /**
     * Scratch lookup key refilled before each cache query; entries are stored under a copy() so
     * later refills don't change keys already in the cache.
     */
    private BitmapShaderKey shaderKey;

    private final RenderScript renderScript;
    private final ScriptC_MaskGenerator maskGenerator;

    public ResourceManager() {
        fileManager = FileManager.getInstance();
        typeFaceCache = new HashMap<>();
        colorFilterCache = new LruCache<>(MAX_PALETTE_SIZE);
        solidInvertAlphaColorFilterCache = new LruCache<>(MAX_PALETTE_SIZE);
        borderAssembler = new BorderAssembler(this);
        options = new BitmapFactory.Options();
        optionsReuse = new BitmapFactory.Options();
        // Decoded bitmaps are mutable full-color ARGB at full resolution.
        optionsReuse.inPreferredConfig = options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        optionsReuse.inPurgeable = options.inPurgeable = false;
        optionsReuse.inInputShareable = options.inInputShareable = false;
        optionsReuse.inMutable = options.inMutable = true;
        optionsReuse.inSampleSize = options.inSampleSize = 1;

        // Files are read into this buffer before decoding, so it bounds the image file size
        decodeByteBuffer = ByteBuffer.allocate(3145728);
        colorMatrix = new float[20];
        shaderKey = new BitmapShaderKey();
        // Both script objects come from the application and are shared with other code.
        renderScript = Application.getScripts().getRs();
        maskGenerator = Application.getScripts().getMaskGenerator();

        final long freeMem = Application.getFreeMemory();

        // 90 MB of the free memory are kept out of the bitmap cache
        final int size = Math.round(freeMem - (90 << 20));

        Logger.i("Memory available (Total/Bitmap cache): %s/%s",
                StringUtils.getHumanReadableSize(freeMem),
                StringUtils.getHumanReadableSize(size));

        bitmapShaderCache = new BitmapShaderCache(size);
    }

    /**
     * Every color multiplier is zero, so output RGB is the given color and output alpha is source
     * alpha times the color's alpha: 0x80FF0000 gives (255, 0, 0) with alpha scaled by 128/255.
     */
    private float[] getColorMatrixByColor(int color) {
        colorMatrix[4] = Color.red(color);
        colorMatrix[9] = Color.green(color);
        colorMatrix[14] = Color.blue(color);
        colorMatrix[18] = Color.alpha(color) / 255f;
        colorMatrix[19] = 0;
        return colorMatrix;
    }

    /**
     * Output RGB is the given color and output alpha is 255 minus source alpha, so opaque source
     * pixels become transparent and transparent ones opaque; the color's own alpha is ignored.
     */
    private float[] getColorMatrixByColorWithInvertAlpha(int color) {
        colorMatrix[4] = Color.red(color);
        colorMatrix[9] = Color.green(color);
        colorMatrix[14] = Color.blue(color);
        colorMatrix[18] = -1.0f;
        colorMatrix[19] = 255f;
        return colorMatrix;
    }

    public void startDrawingTrace() {
        bitmapShaderCache.startDrawingTrace();
    }

    public void stopDrawingTrace() {
        bitmapShaderCache.stopDrawingTrace();
    }

    public Canvas getBufferCanvas() {
        return bufferCanvas;
    }

    @Override
    public void start(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        optionsReuse.inDensity = options.inDensity = displayMetrics.densityDpi;
        assetManager = context.getAssets();

        // Offscreen buffer the size of the display, drawn through bufferCanvas.
        buffer = Bitmap.createBitmap(displayMetrics.widthPixels,
                displayMetrics.heightPixels,
                Bitmap.Config.ARGB_8888);

        bufferCanvas = new Canvas(buffer);
    }

    @Override
    public void stop() {
        bitmapShaderCache.evictAll();
        assetManager = null;
        bufferCanvas = null;
        buffer = null;
    }

    /**
     * Returns null for an empty name; otherwise caches under the registry file's absolute path, so
     * a shader decoded from the .jpg or .png fallback is stored under the extensionless path.
     * Nothing is cached when no variant decodes, and each later call retries the files.
     */
    private BitmapSizedShader getBitmapShader(File dir, String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            final File imageFile = fileManager.getFileFromRegistry(dir, fileName);
            final String absolutePath = imageFile.getAbsolutePath();
            shaderKey.setPlain(absolutePath);
            BitmapSizedShader result = bitmapShaderCache.get(shaderKey);
            if (result == null) {
                Bitmap bitmap = null;
                if (imageFile.exists()) {
                    bitmap = getBitmap(imageFile);
                }

                if (bitmap == null) {
                    final File jpgImageFile = new File(absolutePath + ".jpg");
                    if (jpgImageFile.exists()) {
                        bitmap = getBitmap(jpgImageFile);
                    }
                    if (bitmap == null) {
                        final File pngImageFile = new File(absolutePath + ".png");
                        if (pngImageFile.exists()) {
                            bitmap = getBitmap(pngImageFile);
                        }
                    }
                }
                if (bitmap != null) {
                    final BitmapShaderKey key = shaderKey.copy();
                    result = new BitmapSizedShader(key, bitmap);
                    bitmapShaderCache.put(key, result);
                }
            }

            return result;
        }
        return null;
    }

    private Bitmap getBitmap(File file) {
        Bitmap result = null;
        if (file != null && file.exists()) {
            // -1 marks an unreadable or oversized file; a length of 0 is still passed on to
            // decoding.
            final int length = readFileToMemory(file);
            if (length != -1) {
                result = decodeBitmap(length, options);
            }
        }

        return result;
    }

    /**
     * Reads the file into decodeByteBuffer from position 0 and returns the byte count. A file of
     * exactly the buffer's capacity is read in full, while a larger one returns -1 because bytes
     * are left after the buffer fills.
     */
    private int readFileToMemory(File file) {
        int result = 0;
        FileChannel fileChannel;

        try {
            fileChannel = new FileInputStream(file).getChannel();
        } catch (FileNotFoundException e) {
            Logger.w(e);
            return -1;
        }

        ((Buffer) decodeByteBuffer).rewind();

        try {
            int read;
            while ((read = fileChannel.read(decodeByteBuffer)) != -1) {
                result += read;
                // A full buffer makes read() return 0 forever, so stop here
                if (!decodeByteBuffer.hasRemaining()) {
                    if (fileChannel.position() < fileChannel.size()) {
                        result = -1;
                    }
                    break;
                }
            }
        } catch (IOException e) {
            Logger.w(e);
            result = -1;
        } finally {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    Logger.w(e);
                }
            }
        }

        return result;
    }

    private Bitmap decodeBitmap(int length, BitmapFactory.Options options) {
        return BitmapFactory.decodeByteArray(decodeByteBuffer.array(), 0, length, options);
    }

    /**
     * Returns null when the source image can't be loaded. The mask is cached per file name, size,
     * channel and zero-fill flag, so the same image asked for at a new size or channel runs the
     * mask script again.
     */
    public BitmapSizedShader generateAlphaMask(String fileName, int width, int height, AlphaMask alphaMask, boolean isZeroFilled) {
        final BitmapSizedShader originalShader = getBitmapShader(fileManager.getProjectDir(), fileName);
        BitmapSizedShader result = null;
        if (originalShader != null) {
            // This refill happens after getBitmapShader has used shaderKey, so the plain lookup
            // above is finished.
            shaderKey.setAlpha(fileName, width, height, alphaMask.ordinal(), isZeroFilled);
            result = bitmapShaderCache.get(shaderKey);
            if (result == null) {
                final BitmapShaderKey key = shaderKey.copy();
                Bitmap bitmapDownScaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                result = new BitmapSizedShader(key, bitmapDownScaled);

                final Bitmap bitmapToMask = originalShader.getBitmap();
                final Allocation inAllocation = Allocation.createFromBitmap(renderScript, bitmapToMask, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                final Allocation outAllocation = Allocation.createFromBitmap(renderScript, bitmapDownScaled, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                maskGenerator.invoke_generateMask(inAllocation, outAllocation, alphaMask.ordinal(), isZeroFilled);
                outAllocation.copyTo(bitmapDownScaled);
                // finish() waits for the script work before both allocations are destroyed.
                outAllocation.syncAll(Allocation.USAGE_SCRIPT);

                renderScript.finish();
                inAllocation.destroy();
                outAllocation.destroy();
                bitmapShaderCache.put(key, result);
            }
        }

        return result;
    }

    /**
     * Writes the bitmap as PNG; failures are logged, not thrown, so callers can't tell whether the
     * file was written.
     */
    public void saveBitmap(File imageFile, Bitmap smallerBitmap) {
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            final boolean compressResult = smallerBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            if (!compressResult) {
                Logger.v("File [%s] isn't saved", imageFile.getAbsolutePath());
            }
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            Logger.w(e.toString());
        } catch (IOException e) {
            Logger.w(e.toString());
        }
    }

    /**
     * Loads assets/parts/<partName>.png through the asset manager set in start(). On an
     * IOException null is returned and nothing is cached, so the next call retries.
     */
    public PartShader getBitmapFromResource(final String partName) {
        final String fileName = "parts/" + partName + ".png";
        shaderKey.setPlain(fileName);
        PartShader result = (PartShader) bitmapShaderCache.get(shaderKey);
        if (result == null) {
            try {
                final InputStream inputStream = assetManager.open(fileName);

                final BitmapShaderKey key = shaderKey.copy();
                result = new PartShader(key, BitmapFactory.decodeStream(inputStream, null, options));
                bitmapShaderCache.put(key, result);

                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.w(e);
                }
            } catch (IOException e) {
                return null;
            }
        }

        return result;
    }

    public Allocation getAllocationFromResource(String partName) {
        final PartShader ordinaryBitmapShader = getBitmapFromResource(partName);

        if (ordinaryBitmapShader == null) {
            return null;
        }

        return ordinaryBitmapShader.getAllocation();
    }

    /**
     * Plain images are looked up in the project directory.
     */
    public BitmapSizedShader getBitmapShader(String fileName) {
        return getBitmapShader(fileManager.getProjectDir(), fileName);
    }

    /**
     * Null, an ID-less border or BorderID.VOID gives null. Other borders are assembled once per
     * border ID and size.
     */
    public BorderShader getBorderShader(Border border, int width, int height) {
        if (border != null && border.borderID != null && border.borderID != BorderID.VOID) {
            shaderKey.setBorder(border.borderID, width, height);
            BorderShader result = (BorderShader) bitmapShaderCache.get(shaderKey);
            if (result == null) {
                final BitmapShaderKey key = shaderKey.copy();
                result = borderAssembler.assembleBorderShader(key);
                bitmapShaderCache.put(key, result);
            }
            return result;
        }
        return null;
    }

    /**
     * Same lookup as getBitmapShader but in the dynamic images directory.
     */
    public BitmapSizedShader getDynamicBitmapShader(String fileName) {
        return getBitmapShader(fileManager.getDynamicImagesDir(), fileName);
    }

    /**
     * A null mask returns the given shader unchanged. Otherwise the result is cached per pair of
     * input keys and target size and starts as an empty width by height ARGB bitmap.
     */
    public BitmapSizedShader getMaskedShader(BitmapSizedShader shader, BitmapSizedShader mask, int width, int height) {
        if (mask != null) {
            shaderKey.setMask(shader.getKey(), mask.getKey(), width, height);
            MaskShader result = (MaskShader) bitmapShaderCache.get(shaderKey);
            if (result == null) {
                final BitmapShaderKey key = shaderKey.copy();
                Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                shader = result = new MaskShader(key, resultBitmap);
                bitmapShaderCache.put(key, result);
            } else {
                shader = result;
            }
        }
        return shader;
    }

    public Bitmap getOffscreenBuffer() {
        return buffer;
    }

    /**
     * Same lookup as getBitmapShader but in the border sliders directory.
     */
    public BitmapSizedShader getSliderBitmapShader(String fileName) {
        return getBitmapShader(fileManager.getBorderSlidersDir(), fileName);
    }

    /**
     * The key's range position is used only for bargraph buttons and is -1 otherwise, so each
     * bargraph position gets its own shader while other controls share one per parent name, ID and
     * size; non-button models use an empty parent name.
     */
    public TextShader getTextShader(BaseModel baseModel, int rangePosition) {
        if (baseModel instanceof ButtonModel) {
            final ButtonModel buttonModel = (ButtonModel) baseModel;
            shaderKey.setText(buttonModel.getParentName(),
                    baseModel.getId(),
                    baseModel.getWidth(),
                    baseModel.getHeight(), buttonModel.getButtonType() == ButtonType.BARGRAPH ?
                            rangePosition : -1);
        } else {
            shaderKey.setText("",
                    baseModel.getId(),
                    baseModel.getWidth(),
                    baseModel.getHeight(), -1);
        }

        BitmapSizedShader shader = bitmapShaderCache.get(shaderKey);
        if (shader == null) {
            final BitmapShaderKey key = shaderKey.copy();
            shader = new TextShader(key, baseModel);
            bitmapShaderCache.put(key, shader);
        }

        // Null when an entry of another shader type already sits under this key.
        return shader instanceof TextShader ? (TextShader) shader : null;
    }

    /**
     * Search order: by bare file name in the asset root, then the project file, then a
     * case-insensitive name match in the same folder, then the asset folder "default". A null
     * result isn't cached, so the search repeats on every call.
     */
    public Typeface loadFont(Font font) {
        if (font == null) {
            return null;
        }

        Typeface result = typeFaceCache.get(font.file.concat(font.subfamilyName));
        if (result == null) {
            File file = new File(fileManager.getProjectDir(), font.file);

            result = loadTypefaceFromAssetDir("", file.getName());

            if (result == null) {
                File realTtfFile = null;
                if (file.exists()) {
                    realTtfFile = file;
                } else {
                    final File dir = new File(file.getParent());
                    final File[] files = dir.listFiles();
                    if (files != null) {
                        for (File ttf : files) {
                            final String name = ttf.getName();
                            if (name != null && name.equalsIgnoreCase(file.getName())) {
                                realTtfFile = ttf;
                                break;
                            }
                        }
                    }
                }
                if (realTtfFile == null) {
                    result = loadTypefaceFromAssetDir("default", file.getName());
                } else {
                    result = Typeface.createFromFile(realTtfFile);
                }
            }

            if (result != null) {
                // Only these three exact subfamily names add a style; any other name keeps the
                // loaded face as it is.
                if (BOLD_SUBFAMILY_NAME.equals(font.subfamilyName)) {
                    result = Typeface.create(result, Typeface.BOLD);
                }
                if (ITALIC_SUBFAMILY_NAME.equals(font.subfamilyName)) {
                    result = Typeface.create(result, Typeface.ITALIC);
                }
                if (BOLD_ITALIC_SUBFAMILY_NAME.equals(font.subfamilyName)) {
                    result = Typeface.create(result, Typeface.BOLD_ITALIC);
                }
                typeFaceCache.put(font.file.concat(font.subfamilyName), result);
            }
        }

        return result;
    }

    /**
     * An empty dirName lists the asset root and opens the asset by its bare name; matching against
     * the listed names is exact and case-sensitive.
     */
    private Typeface loadTypefaceFromAssetDir(String dirName, String getFileName) {
        Typeface result = null;

        String[] list;
        try {
            // If listing fails, null is returned at once and loadFont moves on to its next source.
            list = assetManager.list(dirName);
        } catch (IOException e) {
            Logger.d(e.toString());
            return result;
        }

        for (String ttf : list) {
            if (ttf.equals(getFileName)) {
                result = Typeface.createFromAsset(assetManager,
                        TextUtils.isEmpty(dirName) ? ttf :
                                (dirName + File.separatorChar + ttf));
                break;
            }
        }
        return result;
    }

    /**
     * Decodes a dynamic image ahead of use and caches it under the file's absolute path; returns
     * true only when a bitmap was decoded and stored.
     */
    public boolean preloadDynamicShader(String fileName) {
        final File imageFile = fileManager.getDynamicImageFile(fileName);

        boolean fileForThisKeyHasBeenFound = false;
        if (imageFile != null && !imageFile.isDirectory() && imageFile.exists()) {
            final Bitmap bitmap = getBitmap(imageFile);
            if (bitmap != null) {
                final BitmapShaderKey key = new BitmapShaderKey(imageFile.getAbsolutePath());
                bitmapShaderCache.put(key, new BitmapSizedShader(key, bitmap));
                fileForThisKeyHasBeenFound = true;
            }
        }
        return fileForThisKeyHasBeenFound;
    }

    /**
     * The slider bitmap is cached as given even when saveBitmap could not write the file, since
     * saving reports no failure.
     */
    public BitmapSizedShader saveSliderShader(Bitmap sliderBitmap, String sliderImageName) {
        final File sliderFile = fileManager.getFileFromRegistry(fileManager.getBorderSlidersDir(), sliderImageName);
        saveBitmap(sliderFile, sliderBitmap);

        final BitmapShaderKey bitmapShaderKey = new BitmapShaderKey(sliderFile.getAbsolutePath());
        final BitmapSizedShader result = new BitmapSizedShader(bitmapShaderKey, sliderBitmap);
        bitmapShaderCache.put(bitmapShaderKey, result);

        return result;
    }

    /**
     * Builds each filter once per color; it shares colorMatrix with
     * getSolidInvertAlphaColorFilter, so the filter is built right after the matrix is filled.
     */
    public ColorMatrixColorFilter getColorFilter(int color) {
        ColorMatrixColorFilter result = colorFilterCache.get(color);
        if (result == null) {
            result = new ColorMatrixColorFilter(getColorMatrixByColor(color));
            colorFilterCache.put(color, result);
        }
        return result;
    }

    /**
     * Same per-color caching as getColorFilter, kept in a separate cache because the alpha
     * handling differs.
     */
    public ColorMatrixColorFilter getSolidInvertAlphaColorFilter(int color) {
        ColorMatrixColorFilter result = solidInvertAlphaColorFilterCache.get(color);
        if (result == null) {
            result = new ColorMatrixColorFilter(getColorMatrixByColorWithInvertAlpha(color));
            solidInvertAlphaColorFilterCache.put(color, result);
        }
        return result;
    }

    /**
     * Ordinal values are passed as the channel selector to the mask script and into cache keys, so
     * reordering the constants changes both.
     */
    public enum AlphaMask {
        ALPHA,
        RED,
        GREEN,
    }
}
