package ralrarex.android.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.Display;
import android.view.WindowManager;

import ralrarex.android.util.Language;
import ralrarex.common.cfg.Config;

/**
 * Android graphics rendering wrapper around {@link android.graphics.Canvas}.
 * Provides drawing operations for images, text, shapes, and transformations.
 */
public class Graphics
{
    /** Cached temporary image for filtered bitmap rendering at multiple scales. */
    protected static Image layerImage;

    /** Graphics context for the filter layer image. */
    protected static Graphics layerGraphics;

    /** Pre-allocated image array for blend-mode compositing (indexed by layer type). */
    protected static Image[] layerImages = new Image[2];

    /** Graphics context array for blend-mode compositing. */
    protected static Graphics[] layerGraphicsArr = new Graphics[2];

    /** Pixel data for blend-mode source layer. */
    protected static int[][] layerPixels = new int[2][];

    /** Pixel data for blend-mode destination (output) layer. */
    protected static int[][] layerPixelsOut = new int[2][];

    /** [x, y, width, height] bounds of the current blend-mode layer region. */
    protected static int[] layerBounds = new int[4];

    /** True once {@link #markInitialized()} has been called. */
    private static boolean initialized;

    /**
     * Scratch objects shared by every instance; their contents are valid only until the next call
     * that uses them.
     */
    static RectF arcRect = new RectF();
    static RectF tempRectA = new RectF();
    static RectF tempRectB = new RectF();
    static int[] tempIntPos = new int[2];
    static float[] tempFloatPos = new float[2];
    static Rect srcRect = new Rect();
    static RectF dstRect = new RectF();
    static Rect dstIntRect = new Rect();
    static Paint tempPaint = new Paint();
    /** Anchor used by the text drawing methods that take no anchor. */
    private static final int DEFAULT_TEXT_ANCHOR = 17;
    /** Maximum number of nested clip rectangles (stack depth). */
    private static final int CLIP_STACK_DEPTH = 32;
    /** Maximum number of saved state snapshots (blend mode + alpha). */
    private static final int STATE_STACK_DEPTH = 32;
    /** Number of elements in each state stack entry: [blendMode, alpha, alphaRem]. */
    private static final int STATE_ENTRY_SIZE = 3;
    /** Scratch array. */
    static int[] tempArgb = new int[4];
    /** The Android Canvas used for all drawing operations. */
    public android.graphics.Canvas canvas;

    /** True to enable bitmap filtering via temp-layer upscaling. */
    protected boolean filterEnabled;

    /** Filter upscale level (applies +1 scale). */
    protected int filterLevel;

    /** The associated image for offscreen rendering, or null for screen canvas. */
    protected Image image;

    /** The currently active font used when drawing text. */
    protected Font currentFont;

    /** Scratch font returned by {@link #getDefaultFont()}. */
    protected Font defaultFont;

    /** Stack of clip rectangles as float[4] each: [x, y, width, height]. */
    protected float[][] clipStack;

    /** Current number of clip regions on the stack. */
    protected int clipDepth;

    /** Stack of saved states: each entry is int[3] = [blendMode, alpha, alphaRem]. */
    protected int[][] stateStack;

    /** Current depth of the state stack. */
    protected int stateDepth;

    /** Current X translation offset in pixels. */
    protected int translateX;

    /** Current Y translation offset in pixels. */
    protected int translateY;

    /** Canvas width in pixels. */
    protected int width;

    /** Canvas height in pixels. */
    protected int height;

    /** Current blend mode (0 = normal, 1 = add, 2 = subtract). */
    protected int blendMode;

    /** Current global alpha (0-255). */
    protected int alpha;

    /** Inverted alpha remainder used for translucent blending. */
    protected int alphaRemainder;

    /** Current mirror mode for image drawing (bit 1 = horizontal, bit 2 = vertical). */
    protected int mirrorMode;

    /** True to enable bitmap filtering on draws (anti-aliased scaling). */
    protected boolean bitmapFilter;

    /** Scratch array for text layout character width measurements. */
    protected float[] charWidths;

    /** Android Paint object for all drawing operations. */
    protected Paint paint;

    /** Current clip bounds as [x, y, width, height] in pixels. */
    protected int[] clipBounds = new int[4];

    /** Android Region used internally to update clip bounds. */
    protected Region clipRegion = new Region();

    /** Current zoom scale as a percentage (100 = 1:1). */
    protected int zoomPercent = 100;

    /** Character spacing factor (unused). */
    protected int spacingFactor = 1;

    /** Current fill mode (unused). */
    protected int fillMode = 1;

    /** Android Matrix for canvas transformations. */
    protected Matrix matrix = new Matrix();

    /** Source size [width, height] below which the filter layer is used. */
    protected int[] filterSize = new int[2];

    /**
     * Holds the top clip rectangle as ints for endLayer.
     */
    int[] tempClip = new int[4];
    /**
     * The alpha that cachedFilter was built for. Compared before each use, so the filter is only
     * recreated when the alpha changes.
     */
    int cachedAlpha = 0xFF;
    LightingColorFilter cachedFilter = new LightingColorFilter(Color.rgb(cachedAlpha, cachedAlpha, cachedAlpha), 0);
    private int[] clipCopy = new int[4];

    /**
     * Creates a Graphics wrapper around the given Android Canvas.
     *
     * @param sourceCanvas the Android Canvas to draw on
     */
    public Graphics(android.graphics.Canvas sourceCanvas)
    {
        this.init(sourceCanvas, null);
    }

    /**
     * Creates a Graphics wrapper around the given offscreen Image.
     *
     * @param sourceImage the Image to draw on
     */
    public Graphics(Image sourceImage)
    {
        // The image's native object is cast to Bitmap, so it must be one.
        this.init(new android.graphics.Canvas((Bitmap)sourceImage.getNativeImage()), sourceImage);
    }

    // ==================================================================
    //  Static utility methods
    // ==================================================================

    /**
     * Converts RGB components to a fully opaque ARGB color.
     *
     * @param r red (0-255)
     * @param g green (0-255)
     * @param b blue (0-255)
     * @return ARGB integer with alpha=255
     */
    public static int toOpaqueColor(int r, int g, int b)
    {
        return Color.argb(255, r, g, b);
    }

    /**
     * Converts RGBA components to an ARGB integer.
     *
     * @param r red (0-255)
     * @param g green (0-255)
     * @param b blue (0-255)
     * @param a alpha (0-255)
     * @return ARGB integer
     */
    public static int toArgb(int r, int g, int b, int a)
    {
        return Color.argb(a, r, g, b);
    }

    // ==================================================================
    //  Internal methods
    // ==================================================================

    /**
     * Applies the current transform (origin offset + zoom) to the native Canvas.
     */
    private void updateTransform()
    {
        // Order matters: the origin in device pixels first, then the zoom, then the translation in
        // unzoomed units. Example: zoom 200, origin x 5 and translateX 10 put local x 0 at device
        // x 25.
        canvas.setMatrix(null);
        canvas.translate(this.clipBounds[0], this.clipBounds[1]);
        canvas.scale(this.zoomPercent / 100.0f, this.zoomPercent / 100.0f);
        canvas.translate(this.translateX, this.translateY);
    }

    /**
     * Draws a bitmap region, clamping the source region to the bitmap.
     * Bitmap filtering is switched on for the draw when input is enabled and
     * the scaled size is not a whole multiple of the source size, and the
     * current mirror mode is applied around the destination center.
     *
     * @param bitmap the bitmap to draw
     * @param dstX destination X coordinate
     * @param dstY destination Y coordinate
     * @param dstW destination width
     * @param dstH destination height
     * @param srcX source region X offset
     * @param srcY source region Y offset
     * @param srcW source region width
     * @param srcH source region height
     */
    private void drawBitmapClipped(Bitmap bitmap, float dstX, float dstY, float dstW, float dstH, int srcX, int srcY, int srcW, int srcH)
    {
        Canvas appCanvas = Canvas.getInstance();

        // Clamps the source rectangle to the bitmap. Example: srcX -5 with srcW 20 becomes srcX 0
        // with srcW 15.
        if (srcX < 0)
        {
            srcW += srcX;
            srcX = 0;
        }

        if (srcX + srcW > bitmap.getWidth())
        {
            srcW = bitmap.getWidth() - srcX;
        }

        if (srcY < 0)
        {
            srcH += srcY;
            srcY = 0;
        }

        if (srcY + srcH > bitmap.getHeight())
        {
            srcH = bitmap.getHeight() - srcY;
        }

        // An empty source after clamping draws nothing, and no layer is begun.
        if ((srcW <= 0) || (srcH <= 0))
        {
            return;
        }

        // Every path below draws on the context returned here, and endLayer runs after it, so
        // blending is applied and undone once per call.
        Graphics tempGfx = this.beginLayer(dstX, dstY, dstW, dstH);
        Rect src = srcRect;
        RectF dst = dstRect;
        src.set(srcX, srcY, srcX + srcW, srcY + srcH);
        // Extends the destination slightly past its nominal edges: 0.005 to the left and top, and
        // 0.01 past the right and bottom.
        dst.set((dstX - 0.005F), (dstY - 0.005F), (dstX + dstW) + 0.01F, (dstY + dstH) + 0.01F);

        // The remainder of the on-screen size over the source size shows whether the scale is a
        // whole factor. Example: srcW 32 and dstW 48 at zoom 100 give 16, so the draw is filtered;
        // dstW 64 gives 0, so it is not.
        int scaledW = (int)(this.zoomPercent * dstW / 100.0F);
        int scaledH = (int)(this.zoomPercent * dstH / 100.0F);
        scaledW = scaledW % srcW;
        scaledH = scaledH % srcH;

        boolean enableFilter = this.bitmapFilter;
        boolean requestFilter = false;

        // Filtering is requested only while input is enabled and a remainder lies more than one
        // pixel from both 0 and the source size. Sizes within a pixel of a whole multiple are
        // drawn without filtering.
        if (appCanvas.isInputEnabled() &&
            (((1 < scaledW) && (scaledW < srcW - 1)) ||
             ((1 < scaledH) && (scaledH < srcH - 1))))
        {
            requestFilter = true;
        }

        // The paint's filter flag changes only for this draw and is put back below, so the
        // instance setting survives.
        if (enableFilter != requestFilter)
        {
            this.setBitmapFilter(requestFilter);
        }

        if (this.mirrorMode == 0)
        {
            this.drawBitmapInternal(tempGfx.canvas, bitmap, src, dst, this.paint);
        }
        else
        {
            // Canvas.getMatrix() returns a copy, which restores the transform after the mirror
            // scale.
            Matrix oldMatrix = tempGfx.canvas.getMatrix();

            switch (this.mirrorMode)
            {
                case 1:
                    // Scaling by -1 about the destination centre flips the bitmap in place rather
                    // than about the canvas origin.
                    tempGfx.canvas.scale(-1.0F, 1.0F, (dst.left + (dst.width() / 2)), (dst.top + (dst.height() / 2)));
                    break;
                case 2:
                    tempGfx.canvas.scale(1.0F, -1.0F, (dst.left + (dst.width() / 2)), (dst.top + (dst.height() / 2)));
                    break;
                case 3:
                    tempGfx.canvas.scale(-1.0F, -1.0F, (dst.left + (dst.width() / 2)), (dst.top + (dst.height() / 2)));
                    break;
            }

            this.drawBitmapInternal(tempGfx.canvas, bitmap, src, dst, this.paint);
            tempGfx.canvas.setMatrix(oldMatrix);
        }

        if (enableFilter != requestFilter)
        {
            this.setBitmapFilter(enableFilter);
        }

        this.endLayer();
    }

    /**
     * Internal bitmap drawing with optional filter-layer acceleration.
     * When filterEnabled, the zoom is not a multiple of 100 and the source rect
     * lies within filterSize, the bitmap is drawn filtered; with a filter level
     * above 0 it is first copied unfiltered into an upscaled temporary layer,
     * which is then drawn filtered to the destination.
     *
     * @param targetCanvas the canvas to draw on
     * @param bitmap the source bitmap
     * @param src source rectangle
     * @param dst destination rectangle
     * @param paint the paint to use (may be overridden internally)
     */
    private void drawBitmapInternal(android.graphics.Canvas targetCanvas, Bitmap bitmap, Rect src, RectF dst, Paint paint)
    {
        // A null canvas or bitmap draws nothing.
        if ((targetCanvas == null) || (bitmap == null))
        {
            return;
        }

        Paint usePaint = paint;
        int layerW;
        int layerH;

        // The filtered path runs only when it is enabled and the zoom is not a whole multiple of
        // 100; otherwise the caller's paint is used unchanged.
        if (this.filterEnabled && ((this.zoomPercent % 100) != 0))
        {
            // Sources up to filterSize in each dimension qualify. Adding 1.0 makes the comparison
            // a double, so the Integer.MAX_VALUE set by clearFilterSize cannot wrap around.
            if ((src.width() < this.filterSize[0] + 1.0) && (src.height() < this.filterSize[1] + 1.0))
            {
                Rect tmpRect = dstIntRect;
                // tempPaint is static and shared by all instances. Its filter flag is set before
                // each use and never restored.
                usePaint = tempPaint;

                if (this.filterLevel == 0)
                {
                    usePaint.setFilterBitmap(true);
                    usePaint.setColorFilter(paint.getColorFilter());
                    usePaint.setAlpha(paint.getAlpha());
                    targetCanvas.drawBitmap(bitmap, src, dst, usePaint);
                }
                else
                {
                    // The source is copied unfiltered at (filterLevel + 1) times its size.
                    // Example: level 1 and a 20x10 source give 40x20. Only that top-left part of a
                    // larger cached layer is used.
                    layerW = (this.filterLevel + 1) * src.width();
                    layerH = (this.filterLevel + 1) * src.height();

                    // The shared layer image grows only; it is replaced when either side is too
                    // small.
                    if ((layerImage == null) ||
                        (layerImage.getWidth() < layerW) ||
                        (layerImage.getHeight() < layerH))
                    {
                        if (layerImage != null)
                        {
                            layerImage.dispose();
                        }
                        layerImage = Image.createImage(layerW, layerH, false, Bitmap.Config.ARGB_8888);
                        if (layerGraphics != null)
                        {
                            // The old Graphics is detached from the canvas of the image just
                            // disposed.
                            layerGraphics.canvas = null;
                        }
                        layerGraphics = layerImage.getGraphics();
                    }

                    usePaint.setFilterBitmap(false);
                    usePaint.setColorFilter(null);
                    usePaint.setAlpha(0xFF);
                    tmpRect.set(0, 0, layerW, layerH);
                    // The layer is filled white before every copy, so nothing from an earlier
                    // source remains.
                    layerImage.fillBackground(0xFF, 0xFF, 0xFF);
                    layerGraphics.canvas.drawBitmap(bitmap, src, tmpRect, usePaint);

                    usePaint.setFilterBitmap(true);
                    usePaint.setColorFilter(paint.getColorFilter());
                    usePaint.setAlpha(paint.getAlpha());
                    targetCanvas.drawBitmap((Bitmap)layerImage.getNativeImage(), tmpRect, dst, usePaint);
                }
            }
            else
            {
                targetCanvas.drawBitmap(bitmap, src, dst, usePaint);
            }
        }
        else
        {
            targetCanvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    /**
     * Ensures that an image's bitmap data is loaded before drawing.
     *
     * @param img the image to check and load if needed
     */
    private static void ensureLoaded(Image img)
    {
        if (img != null && img.bitmap == null && img.extraData == null)
        {
            try
            {
                img.ensureLoaded();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Computes the adjusted position for a rectangle based on an anchor point.
     *
     * @param x the anchor X coordinate
     * @param y the anchor Y coordinate
     * @param w the rectangle width
     * @param h the rectangle height
     * @param anchor anchor flags (2 = hcenter, 4 = right, 0x20 = vcenter, 0x40 = bottom)
     * @return [adjustedX, adjustedY]
     */
    public static float[] alignRect(float x, float y, float w, float h, int anchor)
    {
        // Horizontal and vertical flags are each exclusive, with 2 taking precedence over 4 and
        // 0x20 over 0x40.
        if ((anchor & 2) != 0)
        {
            x -= (w / 2);
        }
        else if ((anchor & 4) != 0)
        {
            x -= w;
        }
        if ((anchor & 0x20) != 0)
        {
            y -= (h / 2);
        }
        else if ((anchor & 0x40) != 0)
        {
            y -= h;
        }
        // The returned array is static and is overwritten by the next call, so callers must copy
        // the values out.
        tempFloatPos[0] = x;
        tempFloatPos[1] = y;
        return tempFloatPos;
    }

    /**
     * Draws text with an outline in the given color.
     * The text is first drawn at the 8 positions around the center
     * in the outline color, then drawn once at the center in the current color.
     *
     * @param text the text to draw
     * @param x position X
     * @param y position Y
     * @param outlineColor the color for the outline effect
     * @param anchor anchor alignment flags
     */
    private void drawStringOutlined(String text, float x, float y, int outlineColor, int anchor)
    {
        Language.isJapanese();
        int savedColor = this.paint.getColor();
        // The text is drawn at eight offsets of 0.7 pixels in the outline colour, then once on top
        // in the saved colour.
        this.setColor(outlineColor);

        this.drawStringAligned(text, x-0.7F, y-0.7F, anchor);
        this.drawStringAligned(text, x+0.0F, y-0.7F, anchor);
        this.drawStringAligned(text, x+0.7F, y-0.7F, anchor);
        this.drawStringAligned(text, x-0.7F, y+0.0F, anchor);
        this.drawStringAligned(text, x+0.7F, y+0.0F, anchor);
        this.drawStringAligned(text, x-0.7F, y+0.7F, anchor);
        this.drawStringAligned(text, x+0.0F, y+0.7F, anchor);
        this.drawStringAligned(text, x+0.7F, y+0.7F, anchor);

        this.setColor(savedColor);
        this.drawStringAligned(text, x, y, anchor);
    }

    /**
     * Draws an image region optionally applying alpha transparency.
     * When alpha < 255 in normal blend mode, the image is pre-rendered onto an
     * ARGB_4444 bitmap through a lighting color filter for that alpha and cached
     * on the image for reuse while the alpha stays the same.
     *
     * @param image the source image
     * @param dstX destination X
     * @param dstY destination Y
     * @param dstW destination width
     * @param dstH destination height
     * @param srcX source region X
     * @param srcY source region Y
     * @param srcW source region width
     * @param srcH source region height
     */
    private void drawImageFiltered(Image image, float dstX, float dstY, float dstW, float dstH, int srcX, int srcY, int srcW, int srcH)
    {
        int imgScale = image.getScale();

        // Source coordinates arrive in unscaled units and are converted for images stored at
        // another scale, truncating. Example: scale 150 turns srcX 10 into 15.
        if (imgScale != 100)
        {
            srcX = (srcX * imgScale) / 100;
            srcY = (srcY * imgScale) / 100;
            srcW = (srcW * imgScale) / 100;
            srcH = (srcH * imgScale) / 100;
        }

        // Alpha drawing optimization
        if (Config.enabled && (this.blendMode == 0) && (this.alpha < 0xFF) && !image.dirty)
        {
            // In normal mode with partial alpha, a darkened copy is cached in secondaryBitmap, and
            // image.tileCount records the alpha it was built for. Dirty images skip this.
            try
            {
                // The copy is rebuilt only when none exists or the alpha has changed.
                if ((image.secondaryBitmap == null) || (image.tileCount != this.alpha))
                {
                    if (image.secondaryBitmap != null)
                    {
                        image.secondaryBitmap.recycle();
                    }

                    image.secondaryBitmap = null;
                    Bitmap bitmap = (Bitmap)image.getNativeImage();

                    image.tileCount = this.alpha;
                    // The copy is ARGB_4444, so its colours are stored at lower precision than the
                    // source.
                    image.secondaryBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
                    Image.cachedImages.add(image);

                    android.graphics.Canvas tmpCanvas = new android.graphics.Canvas(image.secondaryBitmap);

                    if (image.tileCount != cachedAlpha)
                    {
                        cachedAlpha = image.tileCount;
                        cachedFilter = new LightingColorFilter(Color.rgb(cachedAlpha, cachedAlpha, cachedAlpha), 0);
                    }

                    // The filter is removed again straight after the copy, so later draws with
                    // this paint are unaffected.
                    paint.setColorFilter(cachedFilter);
                    tmpCanvas.drawBitmap(bitmap, 0, 0, paint);
                    paint.setColorFilter(null);
                }

                // Full alpha is set first so beginLayer does not darken the already-darkened copy
                // a second time. Normal mode with the cached alpha is set again afterwards. Both
                // calls go through setBlendState, which empties the state stack, so its depth is
                // put back afterwards.
                int savedDepth = this.stateDepth;
                this.resetAlpha();
                this.drawBitmapClipped(image.secondaryBitmap, dstX, dstY, dstW, dstH, srcX, srcY, srcW, srcH);
                this.setAlphaMode(0, image.tileCount);
                this.stateDepth = savedDepth;
                return;
            }
            catch (Throwable ex)
            {
            }
        }

        // Dirty images are decoded again on every draw.
        Bitmap bitmap = image.dirty ? (Bitmap)Image.decodeImage(image.data).getNativeImage() : (Bitmap)image.getNativeImage();
        this.drawBitmapClipped(bitmap, dstX, dstY, dstW, dstH, srcX, srcY, srcW, srcH);
    }

    /**
     * Draws an image region (srcX, srcY, srcW, srcH) unscaled at the given
     * position on the canvas.
     *
     * @param image the source image
     * @param dstX destination X (anchor already applied)
     * @param dstY destination Y (anchor already applied)
     * @param srcX source region X
     * @param srcY source region Y
     * @param srcW source region width
     * @param srcH source region height
     */
    private void drawImageAt(Image image, float dstX, float dstY, int srcX, int srcY, int srcW, int srcH)
    {
        this.drawImageFiltered(image, dstX, dstY, srcW, srcH, srcX, srcY, srcW, srcH);
    }

    /**
     * Returns a 2-element int[] with X moved left by half the width
     * and Y unchanged.
     *
     * @param value the X position
     * @param y the Y position
     * @param width the width used for alignment
     * @return [adjustedX, y]
     */
    public static int[] alignX(int value, int y, int width)
    {
        int adjusted = value - (width / 2);
        // Returns the shared static array, overwritten by the next call.
        tempIntPos[0] = adjusted;
        tempIntPos[1] = y;
        return tempIntPos;
    }

    /**
     * Returns the default anchor (no alignment flags).
     */
    public static int defaultAnchor()
    {
        return 0;
    }

    /**
     * Intersects the given rectangle with the top of the clip stack
     * and pushes the result.
     *
     * @param x rectangle X
     * @param y rectangle Y
     * @param w rectangle width
     * @param h rectangle height
     */
    private void clipRect(float x, float y, float w, float h)
    {
        // The new rectangle is intersected with the top of the stack, so nested clips can only
        // shrink. With an empty stack it is pushed unchanged.
        if (this.clipDepth > 0)
        {
            float[] r = this.clipStack[this.clipDepth - 1];
            float r2 = x + w;

            if (r2 > (r[0] + r[2]))
            {
                r2 = r[0] + r[2];
            }

            float b2 = y + h;

            if (b2 > (r[1] + r[3]))
            {
                b2 = r[1]+ r[3];
            }

            if (x < r[0])
            {
                x = r[0];
            }

            if (y < r[1])
            {
                y = r[1];
            }

            w = r2 - x;
            h = b2 - y;

            // Rectangles that do not overlap give width or height 0, an empty clip, never a
            // negative one.
            if (w < 0)
            {
                w = 0;
            }

            if (h < 0)
            {
                h = 0;
            }
        }

        // There is no bound check. More than CLIP_STACK_DEPTH (32) pushes without restoreClip
        // throw ArrayIndexOutOfBoundsException.
        float[] n = this.clipStack[this.clipDepth];
        n[0] = x;
        n[1] = y;
        n[2] = w;
        n[3] = h;
        ++this.clipDepth;
        // Clip coordinates are already in device pixels, so the region is applied under an
        // identity matrix and the transform is restored afterwards.
        this.canvas.getMatrix(this.matrix);
        this.canvas.setMatrix(null);
        this.clipRegion.set(
            (int)(x + 0.01F),
            (int)(y + 0.01F),
            (int)(x + w + 0.01F),
            (int)(y + h + 0.01F));
        // REPLACE discards the previous clip instead of intersecting with it, which is why the
        // intersection is computed by hand above.
        this.canvas.clipRegion(this.clipRegion, Region.Op.REPLACE);
        this.canvas.setMatrix(this.matrix);
    }

    /**
     * Begins a compositing layer for blend-mode rendering.
     * Sets up paint or pixel-level blending depending on mode.
     * The layer is drawn to a temporary bitmap with the current paint.
     *
     * @param x layer region X (with fractional rounding)
     * @param y layer region Y
     * @param w layer region width
     * @param h layer region height
     * @return the Graphics context to draw on (may be the temp layer graphics)
     */
    private Graphics beginLayer(float x, float y, float w, float h)
    {
        Graphics result = this;
        // Adding 0.01 before truncating keeps values such as 9.9999 from dropping to 9.
        int ix = (int)(x + 0.01F);
        int iy = (int)(y + 0.01F);
        int iw = (int)(w + 0.01F);
        int ih = (int)(h + 0.01F);

        // Normal mode at full alpha needs no compositing: the caller draws straight onto this
        // canvas, and endLayer does nothing.
        if ((this.blendMode == 0) && (this.alpha >= 0xFF))
        {
            return result;
        }

        // Partial alpha in normal mode uses a LightingColorFilter, which multiplies RGB by
        // alpha/255 and leaves the alpha channel unchanged. It is rebuilt only when the alpha
        // differs from the cached one.
        if (this.blendMode == 0)
        {
            // Paint alpha optimization
            if (this.alpha != cachedAlpha)
            {
                cachedAlpha = this.alpha;
                cachedFilter = new LightingColorFilter(Color.rgb(cachedAlpha, cachedAlpha, cachedAlpha), 0);
            }

            this.paint.setColorFilter(cachedFilter);
        }
        else if ((this.blendMode == 1) && ((this.alpha + this.alphaRemainder) == 0xFF))
        {
            // An additive mode whose alpha and remainder sum to 255 is drawn with paint alpha
            // alone. setAlphaMode(1, a) always yields such a pair.
            this.paint.setAlpha(this.alpha);
        }
        else if (this.image != null)
        {
            // All other modes need an offscreen layer and only apply when this context draws into
            // an Image. On a screen canvas the shape is drawn without blending, and endLayer
            // composites nothing. Scaled and unscaled targets use separate slots, so neither
            // forces the other to be rebuilt.
            int layerIdx = (this.image.getScale() != 100) ? 1 : 0;

            // A layer is reallocated only when its scale differs or it is too small, so it never
            // shrinks.
            if ((layerImages[layerIdx] == null) ||
                (layerImages[layerIdx].getScale() != this.image.getScale()) ||
                (layerImages[layerIdx].getWidth() < iw) ||
                (layerImages[layerIdx].getHeight() < ih))
            {
                if (layerImages[layerIdx] != null)
                {
                    layerGraphicsArr[layerIdx].canvas = null;
                    layerImages[layerIdx].dispose();
                }

                layerImages[layerIdx] = Image.createImage(iw, ih, this.image.getScale() != 100, Bitmap.Config.ARGB_8888);
                layerGraphicsArr[layerIdx] = layerImages[layerIdx].getGraphics();
                layerPixels[layerIdx] = new int[layerImages[layerIdx].getOriginalWidth() * layerImages[layerIdx].getOriginalHeight()];
                layerPixelsOut[layerIdx] = new int[layerPixels[layerIdx].length];
            }

            layerGraphicsArr[layerIdx].reset();
            // Cleared on every use so pixels left from the previous shape are not blended again.
            layerImages[layerIdx].fillBackground(0, 0, 0);

            int[] bounds = layerBounds;
            int ofsX = bounds[0] = ix;
            int ofsY = bounds[1] = iy;

            bounds[2] = iw;
            bounds[3] = ih;

            // Translating by (-x, -y) puts the shape's origin at the layer's top-left, so the
            // layer only needs to be as large as the shape.
            layerGraphicsArr[layerIdx].setTranslation(-ofsX, -ofsY);
            layerGraphicsArr[layerIdx].setColor(this.paint.getColor());
            result = layerGraphicsArr[layerIdx];
        }

        return result;
    }

    /**
     * Returns true if this platform supports Graphics operations.
     * Always returns true on Android.
     *
     * @return true
     */
    public static boolean isSupported()
    {
        return true;
    }

    /**
     * Marks the graphics system as initialized.
     * @return true
     */
    public static boolean markInitialized()
    {
        initialized = true;
        return true;
    }

    /**
     * Ends the current compositing layer, blending the temporary layer
     * result back onto the main canvas using pixel-level blend operations
     * or paint color filters.
     */
    private void endLayer()
    {
        // These tests must match beginLayer's in the same order. blendMode and alpha must
        // therefore not change between the two calls, or the paint filter or alpha set there is
        // never undone.
        if ((this.blendMode == 0) && (this.alpha >= 0xFF))
        {
            return;
        }

        if (this.blendMode == 0)
        {
            this.paint.setColorFilter(null);
        }
        else if ((this.blendMode == 1) && ((this.alpha + this.alphaRemainder) == 0xFF))
        {
            this.paint.setAlpha(0xFF);
        }
        else if (this.image != null)
        {
            int layerIdx = this.image.getScale() != 100 ? 1 : 0;
            int scale = layerImages[layerIdx].getScale();
            Bitmap dst = (Bitmap)layerImages[layerIdx].getNativeImage();
            Bitmap src = (Bitmap)this.image.getNativeImage();
            int[] clip = clipBounds;

            // With a clip pushed, the top clip rectangle, truncated to ints, limits the
            // write-back; otherwise clipBounds does.
            if (this.clipDepth != 0)
            {
                this.tempClip[0] = (int)this.clipStack[this.clipDepth - 1][0];
                this.tempClip[1] = (int)this.clipStack[this.clipDepth - 1][1];
                this.tempClip[2] = (int)this.clipStack[this.clipDepth - 1][2];
                this.tempClip[3] = (int)this.clipStack[this.clipDepth - 1][3];
                clip = this.tempClip;
            }

            int clipX = clip[0];
            int clipY = clip[1];
            int clipW = clip[2];
            int clipH = clip[3];
            // Layer bounds are in translated, unzoomed units. Adding the translation and
            // multiplying by the layer's scale gives pixel coordinates in the target bitmap.
            // Example: bounds x 10, translateX 20, scale 150 gives 45.
            int ofsX = this.clipBounds[0] + (layerBounds[0] + this.translateX) * scale / 100;
            int ofsY = this.clipBounds[1] + (layerBounds[1] + this.translateY) * scale / 100;
            int w = (layerBounds[2]) * scale / 100;
            int h = (layerBounds[3]) * scale / 100;
            int dx = 0;
            int dy = 0;
            int a1;
            int a0;
            int px;
            int py;

            // Trimming the left or top edge also moves the read position in the layer (dx, dy), so
            // pixel i of both arrays stays at the same screen location.
            if (ofsX < clipX)
            {
                dx = clipX - ofsX;
                w -= clipX - ofsX;
                ofsX = clipX;
            }

            if (ofsY < clipY)
            {
                dy = clipY - ofsY;
                h -= clipY - ofsY;
                ofsY = clipY;
            }

            if ((ofsX + w) > (clipX + clipW))
            {
                w = clipX + clipW - ofsX;
            }

            if ((ofsY + h) > (clipY + clipH))
            {
                h = clipH + clipY - ofsY;
            }

            if ((w > 0) && (h > 0))
            {
                int[] pixels = layerPixels[layerIdx];
                int[] pixelsOut = layerPixelsOut[layerIdx];

                // Both reads use stride w, so the two arrays line up element for element over the
                // clipped w x h area.
                dst.getPixels(pixels, 0, w, dx, dy, w, h);
                src.getPixels(pixelsOut, 0, w, ofsX, ofsY, w, h);
                int length = h * w;

                if (this.blendMode == 1)
                {
                    // Additive blend with per-channel saturation
                    for (a0 = 0; a0 < length; ++a0)
                    {
                        a1 = (pixels[a0]>>24)&0xFF;

                        // Layer pixels with alpha 0 were not touched by the shape, so the
                        // destination pixel at that position is left as it is.
                        if (a1 != 0x00)
                        {
                            // a1 becomes the layer pixel's alpha times this.alpha, and each
                            // channel is scaled by it over 65025 (255*255). Example: layer alpha
                            // 255, this.alpha 128, red 200 gives 200*32640/65025 = 100.
                            a1 *= this.alpha;
                            // The destination pixel is weighted the same way, by its own alpha
                            // times alphaRemainder. setAlphaMode(1, 128) gives a remainder of 127.
                            px = ((pixelsOut[a0]>>24)&0xFF) * this.alphaRemainder;
                            a1 = (((pixels[a0]>>16)&0xFF)*a1)/65025<<16 | (((pixels[a0]>>8)&0xFF)*a1)/65025<<8 | a1*(pixels[a0]&0xFF)/65025;
                            px = (((pixelsOut[a0]>>16)&0xFF)*px)/65025<<16 | (((pixelsOut[a0]>>8)&0xFF)*px)/65025<<8 | px*(pixelsOut[a0]&0xFF)/65025;
                            // Per-channel saturating add with three channels packed in one int.
                            // (a1 & px) + ((a1 ^ px) >> 1) is the per-byte floor average, so its
                            // top bit, kept by 0x80808080, is set exactly where a channel sum
                            // exceeds 0xFF. The 0x7F7F7F7F mask stops shifted bits from crossing
                            // into the neighbouring byte.
                            py = (a1 & px) + (((a1 ^ px) >>1) & 0x7F7F7F7F) & 0x80808080;
                            // Turns each 0x80 flag into a 0xFF mask for its own byte. py<<1 puts
                            // 0x100 at that byte and py>>7 puts 0x01, and their difference is
                            // 0xFF. Example: flag 0x00800000 becomes 0x01000000 - 0x00010000 =
                            // 0x00FF0000.
                            py = (py <<1) - (py >>7);
                            // Subtracting the mask cancels the carry an overflowing channel pushed
                            // into the next byte, and OR-ing the mask forces that channel to 0xFF.
                            // Example: red 200 + red 100 gives 0xFF rather than 44 plus a stray
                            // carry. Both operands have a zero alpha byte, so the OR with
                            // 0xFF000000 always makes the result opaque.
                            pixelsOut[a0] = a1+px-py | 0xFF000000 | py;
                        }
                    }
                }
                else if (this.blendMode == 2)
                {
                    // Subtractive blend, each channel clamped to 0..255
                    for (a0 = 0; a0 < length; ++a0)
                    {
                        a1 = (pixels[a0]>>24)&0xFF;

                        if (a1 != 0x00)
                        {
                            a1 *= this.alpha;
                            px = ((pixelsOut[a0]>>24)&0xFF) * this.alphaRemainder;
                            // Destination weighted by alphaRemainder minus layer pixel weighted by
                            // alpha, per channel, then clamped to 0..255. Example: destination red
                            // 200 at full alpha with remainder 255 gives 200, and layer red 100 at
                            // full alpha with this.alpha 255 gives 100, so the result is 100.
                            int red = ((pixelsOut[a0]>>16)&0xFF)*px/65025 - ((pixels[a0]>>16)&0xFF)*a1/65025;
                            int green = ((pixelsOut[a0]>>8)&0xFF)*px/65025 - ((pixels[a0]>>8)&0xFF)*a1/65025;
                            int blue = px*(pixelsOut[a0]&0xFF)/65025 - a1*(pixels[a0]&0xFF)/65025;
                            if (red < 0)
                            {
                                red = 0;
                            }
                            if (red > 0xFF)
                            {
                                red = 0xFF;
                            }
                            if (green < 0)
                            {
                                green = 0;
                            }
                            if (green > 0xFF)
                            {
                                green = 0xFF;
                            }
                            if (blue < 0)
                            {
                                blue = 0;
                            }
                            if (blue > 0xFF)
                            {
                                blue = 0xFF;
                            }

                            pixelsOut[a0] = blue | (green<<8 | (red<<16 | 0xFF000000));
                        }
                    }
                }

                // Only the clipped rectangle is written back into the target image; everything
                // outside it keeps its pixels.
                src.setPixels(pixelsOut, 0, w, ofsX, ofsY, w, h);
            }
        }
    }

    // ==================================================================
    //  Public API methods
    // ==================================================================

    /** Returns the underlying Android Canvas object. */
    public final Object getCanvas()
    { return this.canvas; }

    /**
     * Sets the active clipping region to the given rectangle combined
     * with the origin-based bounds, replacing the current clip.
     *
     * @param x clip rectangle X
     * @param y clip rectangle Y
     * @param w clip rectangle width
     * @param h clip rectangle height
     */
    public final void clipTo(float x, float y, float w, float h)
    {
        // The stack is rebuilt from the base bounds, so the new rectangle is intersected with
        // clipBounds only, not with clips pushed earlier.
        this.clipDepth = 0;
        this.clipRect(this.clipBounds[0], this.clipBounds[1], this.clipBounds[2], this.clipBounds[3]);
        this.clipScaled(x, y, w, h);
    }

    /** Sets the ARGB color. */
    public final void setColor(int color)
    { this.paint.setColor(color); }

    /**
     * Sets the coordinate translation offset for subsequent drawing operations.
     *
     * @param worldX the X translation in pixels
     * @param worldY the Y translation in pixels
     */
    public final void setTranslation(int worldX, int worldY)
    {
        this.translateX = worldX;
        this.translateY = worldY;
        this.updateTransform();
    }

    /**
     * Draws a long integer as a number string at the given position.
     *
     * @param value the number to draw
     * @param x drawing X
     * @param y drawing Y
     * @param anchor anchor alignment flags
     */
    public final void drawNumber(long value, float x, float y, int anchor)
    { this.drawTextAligned(null, String.valueOf(value), x, y, anchor); }

    /**
     * Initializes this Graphics context for the given Canvas/Image.
     */
    protected final void init(android.graphics.Canvas applicationCanvas, Image targetImage)
    {
        this.canvas = applicationCanvas;
        this.image = targetImage;
        IApplication appInstance = IApplication.getInstance();
        // "window" is the system service name for the WindowManager.
        Display disp = ((WindowManager)appInstance.getSystemService("window")).getDefaultDisplay();
        int zoomDef = appInstance.getDefaultZoom();

        if (targetImage != null)
        {
            zoomDef = targetImage.getScale();
        }

        // Buffers and objects already present are kept, so init can run again on the same
        // instance.
        if (this.charWidths == null)
        {
            this.charWidths = new float[1024];
        }

        // The screen uses the display size; an image uses its original, unscaled dimensions.
        if (targetImage == null)
        {
            this.width = disp.getWidth();
            this.height = disp.getHeight();
        }
        else
        {
            this.width = targetImage.getOriginalWidth();
            this.height = targetImage.getOriginalHeight();
        }

        this.clipBounds[0] = 0;
        this.clipBounds[1] = 0;
        this.clipBounds[2] = this.width;
        this.clipBounds[3] = this.height;

        if (this.currentFont == null)
        {
            this.currentFont = new Font();
        }
        if (this.defaultFont == null)
        {
            this.defaultFont = new Font();
        }
        
        // The font is initialised before setFont, which scales it by the current zoomPercent (100
        // on a new instance).
        this.currentFont.initialize();
        this.setFont(this.currentFont);

        if (this.paint == null)
        {
            this.paint = new Paint();
        }

        this.bitmapFilter = ((zoomDef % 100) != 0);
        this.bitmapFilter = true;
        this.paint.setFilterBitmap(this.bitmapFilter);
        this.paint.setLinearText(true);

        // setScale runs updateTransform, which needs the canvas and clipBounds set above.
        if (targetImage != null)
        {
            this.setScale(targetImage.getScale());
        }
        else
        {
            this.setScale(100);
        }

        if (this.clipStack == null)
        {
            this.clipStack = new float[CLIP_STACK_DEPTH][4];
        }

        this.clipDepth = 0;

        if (this.stateStack == null)
        {
            this.stateStack = new int[STATE_STACK_DEPTH][STATE_ENTRY_SIZE];
        }

        // Starts with an empty state stack, normal blend and full alpha.
        this.stateDepth = 0;
        this.blendMode = 0;
        this.alpha = 0xFF;
        this.alphaRemainder = 0;
    }

    /**
     * Applies a Matrix transformation to the canvas.
     * @param matrix the Android Matrix to apply
     */
    public final void setMatrix(Matrix matrix)
    { this.canvas.setMatrix(matrix); }

    /**
     * Draws text with the default anchor.
     * @param text the text string to draw
     * @param x position X
     * @param y position Y
     */
    public final void drawString(String text, float x, float y)
    { this.drawTextAligned(null, text, x, y, DEFAULT_TEXT_ANCHOR); }

    /**
     * Draws text with an explicit anchor alignment.
     * @param text the text string to draw
     * @param x anchor X position
     * @param y anchor Y position
     * @param anchor anchor alignment flags
     */
    public final void drawStringAligned(String text, float x, float y, int anchor)
    { this.drawTextAligned(null, text, x, y, anchor); }

    /**
     * Draws text with an outline, then draws the main string on top.
     * Convenience wrapper around {@link #drawStringOutlined}.
     * @param text the text string to draw
     * @param x position X
     * @param y position Y
     * @param outlineColor outline color
     * @param anchor anchor alignment flags
     */
    public final void drawStringOutline(String text, float x, float y, int outlineColor, int anchor)
    { this.drawStringOutlined(text, x, y, outlineColor, anchor); }

    /**
     * Sets the current font used for text drawing.
     * Applies the font scale based on the current zoom level.
     * @param font the Font to copy properties from
     */
    public final void setFont(Font font)
    {
        // The font scale is taken from the zoom at the time of this call; a later setScale does
        // not rescale it.
        this.currentFont.copyFrom(font);
        this.currentFont.setScale((float) this.zoomPercent);
    }

    /** Draws an image at the given position. */
    public final void drawImage(Image image, float x, float y)
    {
        ensureLoaded(image);

        // Images without sub-frames, or with a cellTable, are drawn as one bitmap. Otherwise the
        // pieces listed for cell (0,0) are composed in order.
        if ((image.subframeCount == 0) || (image.cellTable != null))
        {
            this.drawImageFiltered(image, x, y, image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight());
            // Every image drawn is stamped with Config.gameIndex in loadTick.
            image.loadTick = Config.gameIndex;
        }
        else
        {
            for (int a0 = 0; a0 < image.subframeCount; ++a0)
            {
                Image subImg;
                int[] tileNumber = image.getCellInfo(0, 0, a0);

                if (tileNumber != null)
                {
                    // Index -1 means the piece comes from this image itself rather than from
                    // subImages.
                    if (tileNumber[0] != -1)
                    {
                        subImg = image.subImages[tileNumber[0]];
                        ensureLoaded(subImg);
                    }
                    else
                    {
                        subImg = image;
                    }

                    float dx, dy;

                    dx = tileNumber[1] + x;

                    if ((this.mirrorMode & 1) != 0)
                    {
                        // The horizontal mirror reflects the piece within subImg.headerType.
                        // Example: headerType 64, offset 10, width 20 and x 0 give 34.
                        dx = subImg.headerType - (tileNumber[1] + tileNumber[5]) + x;
                    }

                    dy = tileNumber[2] + y;
                    this.drawImageAt(subImg, dx, dy, tileNumber[3], tileNumber[4], tileNumber[5], tileNumber[6]);
                    subImg.loadTick = Config.gameIndex;
                }
            }
        }
    }

    /**
     * Draws an image region scaled to the given width and height.
     * When the image is a regular tiled bitmap, the tile and source
     * parameters are used. When the image has sub-frames (hybrid),
     * individual sub-frame positions are recomputed from the scale factors.
     *
     * @param image the source image
     * @param dstX destination X position
     * @param dstY destination Y position
     * @param dstW destination target width
     * @param dstH destination target height
     * @param srcX source X coordinate
     * @param srcY source Y coordinate
     * @param srcW source region width
     * @param srcH source region height
     */
    public final void drawImageScaled(Image image, float dstX, float dstY, float dstW, float dstH, int srcX, int srcY, int srcW, int srcH)
    {
        ensureLoaded(image);

        if (image.subframeCount != 0)
        {
            // Per-axis factor from source to destination. Example: srcW 32 with dstW 64 gives 2.
            float dw = dstW / srcW;
            float dh = dstH / srcH;

            if (image.cellTable != null)
            {
                int regionIdx = -1;
                int count = image.cellTable.length / 4;
                int r0;
                int a0;

                for (a0 = 0; a0 < count; ++a0)
                {
                    r0 = a0 * 4;

                    // cellTable holds four ints per region. A first value of -1 means the
                    // rectangle is stored in extraTable at entry cellTable[r0+1]; otherwise the
                    // four values are read masked to 0..255. The region must match exactly, or
                    // nothing is drawn.
                    if (image.cellTable[r0 + 0] == -1)
                    {
                        r0 = image.cellTable[r0 + 1] * 4;
                        if ((image.extraTable[r0 + 0] == srcX)
                            && (image.extraTable[r0 + 1] == srcY)
                            && (image.extraTable[r0 + 2] == srcW)
                            && (image.extraTable[r0 + 3] == srcH))
                        {
                            regionIdx = a0;
                            break;
                        }
                    }
                    else
                    {
                        r0 = a0 * 4;

                        if (((image.cellTable[r0 + 0]&0xFF) == srcX)
                            && ((image.cellTable[r0 + 1]&0xFF) == srcY)
                            && ((image.cellTable[r0 + 2]&0xFF) == srcW)
                            && ((image.cellTable[r0 + 3]&0xFF) == srcH))
                        {
                            regionIdx = a0;
                            break;
                        }
                    }
                }

                if (regionIdx != -1)
                {
                    int[] info = image.getTileInfo(regionIdx);
                    int regionW;
                    int regionH;
                    int[] subInfo;
                    int calcIdx;
                    Image subImg;
                    float dx;
                    float dy;

                    regionW = info[2];
                    regionH = info[3];

                    for (r0 = 0; r0 < image.subframeCount; ++r0)
                    {
                        calcIdx = regionIdx * image.subframeCount + r0;

                        // The piece index is read from indexMap when present, else from
                        // tileIndices, at regionIdx * subframeCount + r0.
                        subInfo = image.getIndexInfo(image.indexMap != null ? (short) image.indexMap[calcIdx] : image.tileIndices[calcIdx]);

                        if (subInfo != null)
                        {
                            if (subInfo[0] != -1)
                            {
                                subImg = image.subImages[subInfo[0]];
                                ensureLoaded(subImg);
                            }
                            else
                            {
                                subImg = image;
                            }

                            dx = dstX + (subInfo[1] * dw);
                            if ((this.mirrorMode & 1) != 0)
                            {
                                dx = (regionW - (subInfo[1] + subInfo[5])) * dw + dstX;
                            }

                            dy = dstY + (subInfo[2] * dh);
                            if ((this.mirrorMode & 2) != 0)
                            {
                                dy = (regionH - (subInfo[2] + subInfo[6])) * dh + dstY;
                            }

                            // Pieces that do not overlap the top clip rectangle are not drawn, but
                            // loadTick is still stamped.
                            if ((this.clipDepth == 0)
                                || ((this.clipStack[this.clipDepth - 1][0] <= (dx + subInfo[5] * dw))
                                    && (this.clipStack[this.clipDepth - 1][1] <= (dy + subInfo[6] * dh))
                                    && ((this.clipStack[this.clipDepth - 1][0] + this.clipStack[this.clipDepth - 1][2]) >= dx)
                                    && ((this.clipStack[this.clipDepth - 1][1] + this.clipStack[this.clipDepth - 1][3]) >= dy)))
                            {
                                int srcSX = subInfo[3];
                                int srcSY = subInfo[4];
                                int srcSW = subInfo[5];
                                int srcSH = subInfo[6];
                                this.drawImageFiltered(subImg, dx, dy, srcSW * dw, srcSH * dh, srcSX, srcSY, srcSW, srcSH);
                            }

                            subImg.loadTick = Config.gameIndex;
                        }
                    }
                }
            }
            else
            {
                // The grid uses tiles of headerType x tileMode. Example: srcX 70 with headerType
                // 32 gives column 2 and an offset of 6 inside it. Out-of-range tiles return
                // without drawing.
                int tileCol = srcX / image.headerType;
                int tileRow  = srcY / image.tileMode;

                if ((tileRow < 0) || (image.rows <= tileRow) || (tileCol < 0) || (image.columns <= tileCol))
                    return;

                int[] info;
                int renderSX = srcX % image.headerType;
                int renderSY = srcY % image.tileMode;

                for (int a0 = 0; a0 < image.subframeCount; ++a0)
                {
                    Image subImg;

                    info = image.getCellInfo(tileCol, tileRow, a0);
                    if (info != null)
                    {
                        if (info[0] != -1)
                        {
                            subImg = image.subImages[info[0]];
                            ensureLoaded(subImg);
                        }
                        else
                        {
                            subImg = image;
                        }

                        float dx = dstX + (info[1] * dw);

                        if ((this.mirrorMode & 1) != 0)
                        {
                            // With the horizontal mirror, pieces are reflected within dstW.
                            dx = dstW - ((info[1] - renderSX + info[5])) * dw + dstX + renderSX * dw;
                        }

                        float dy = dstY + (info[2] * dh);

                        if ((this.mirrorMode & 2) != 0)
                        {
                            dy = dstH - ((info[2] - renderSY + info[6])) * dh + dstY + renderSY * dh;
                        }

                        if ((this.clipDepth == 0)
                            || ((this.clipStack[this.clipDepth - 1][0] <= (dx - renderSX * dw + info[5] * dw)) && (this.clipStack[clipDepth - 1][1] <= (dy - renderSY * dh + info[6] * dh))
                                && ((this.clipStack[this.clipDepth - 1][0] + this.clipStack[this.clipDepth - 1][2]) >= (dx - renderSX * dw))
                                && ((this.clipStack[this.clipDepth - 1][1] + this.clipStack[this.clipDepth - 1][3]) >= (dy - renderSY * dh))))
                        {
                            int srcSX = info[3];
                            int srcSY = info[4];
                            int srcSW = info[5];
                            int srcSH = info[6];
                            this.drawImageFiltered(subImg, dx - renderSX * dw, dy - renderSY * dh, srcSW * dw, srcSH * dh, srcSX, srcSY, srcSW, srcSH);
                        }

                        subImg.loadTick = Config.gameIndex;
                    }
                }
            }
        }
        else
        {
            this.drawImageFiltered(image, dstX, dstY, dstW, dstH, srcX, srcY, srcW, srcH);
            image.loadTick = Config.gameIndex;
        }
    }

    /**
     * Draws an image region from (srcX, srcY, srcW, srcH) onto the canvas
     * at position (x, y), compositing the sub-images with tile dimensions.
     * Handles both regular tiled images and images with sub-frame arrays.
     *
     * @param image the source image
     * @param x destination X
     * @param y destination Y
     * @param srcX source X coordinate
     * @param srcY source Y coordinate
     * @param srcW source region width
     * @param srcH source region height
     */
    public final void drawImageRegion(Image image, float x, float y, int srcX, int srcY, int srcW, int srcH)
    {
        ensureLoaded(image);

        if (image.subframeCount != 0)
        {
            if (image.cellTable != null)
            {
                int regionIdx = -1;
                int count = image.cellTable.length / 4;
                int r0;
                int a0;

                for (a0 = 0; a0 < count; ++a0)
                {
                    r0 = a0 * 4;

                    if (image.cellTable[r0 + 0] == -1)
                    {
                        r0 = image.cellTable[r0 + 1] * 4;
                        if ((image.extraTable[r0 + 0] == srcX)
                            && (image.extraTable[r0 + 1] == srcY)
                            && (image.extraTable[r0 + 2] == srcW)
                            && (image.extraTable[r0 + 3] == srcH))
                        {
                            regionIdx = a0;
                            break;
                        }
                    }
                    else
                    {
                        r0 = a0 * 4;

                        if (((image.cellTable[r0 + 0]&0xFF) == srcX)
                            && ((image.cellTable[r0 + 1]&0xFF) == srcY)
                            && ((image.cellTable[r0 + 2]&0xFF) == srcW)
                            && ((image.cellTable[r0 + 3]&0xFF) == srcH))
                        {
                            regionIdx = a0;
                            break;
                        }
                    }
                }

                if (regionIdx != -1)
                {
                    int[] info = image.getTileInfo(regionIdx);
                    int[] subInfo;
                    int regionW;
                    int regionH;
                    int calcIdx;
                    Image subImg;
                    float dx;
                    float dy;

                    regionW = info[2];
                    regionH = info[3];

                    for (r0 = 0; r0 < image.subframeCount; ++r0)
                    {
                        calcIdx = regionIdx * image.subframeCount + r0;

                        subInfo = image.getIndexInfo(image.indexMap != null ? (short) image.indexMap[calcIdx] : image.tileIndices[calcIdx]);

                        // Missing piece entries are skipped.
                        if (subInfo == null)
                        {
                            continue;
                        }

                        if (subInfo[0] != -1)
                        {
                            subImg = image.subImages[subInfo[0]];
                            ensureLoaded(subImg);
                        }
                        else
                        {
                            subImg = image;
                        }

                        dx = subInfo[1] + x;
                        if ((this.mirrorMode & 1) != 0)
                        {
                            dx = (regionW - (subInfo[1] + subInfo[5])) + x;
                        }

                        dy = subInfo[2] + y;
                        if ((this.mirrorMode & 2) != 0)
                        {
                            dy = (regionH - (subInfo[2] + subInfo[6])) + y;
                        }

                        this.drawImageAt(subImg, dx, dy, subInfo[3], subInfo[4], subInfo[5], subInfo[6]);
                        subImg.loadTick = Config.gameIndex;
                    }
                }
            }
            else
            {
                int tileCol = srcX / image.headerType;
                int tileRow  = srcY / image.tileMode;

                if ((tileRow < 0) || (image.rows <= tileRow) || (tileCol < 0) || (image.columns <= tileCol))
                    return;

                int[] info;
                Image subImg;
                float dx, dy;

                // A region smaller than a whole tile is clipped while its pieces draw. The
                // restoreClip below uses the same condition, so the two must stay in step.
                if ((srcW != image.headerType) || (srcH != image.tileMode))
                {
                    if (this.clipDepth == 0)
                    {
                        this.resetClipState();
                    }
                    this.clipScaled(x, y, srcW, srcH);
                }

                int renderSX = srcX % image.headerType;
                int renderSY = srcY % image.tileMode;

                for (int a0 = 0; a0 < image.subframeCount; ++a0)
                {
                    info = image.getCellInfo(tileCol, tileRow, a0);
                    if (info != null)
                    {
                        if (info[0] != -1)
                        {
                            subImg = image.subImages[info[0]];
                            ensureLoaded(subImg);
                        }
                        else
                        {
                            subImg = image;
                        }

                        dx = info[1] + x;

                        if ((this.mirrorMode & 1) != 0)
                        {
                            dx = srcW - (info[1] - renderSX + info[5]) + x + renderSX;
                        }

                        dy = info[2] + y;

                        if ((this.mirrorMode & 2) != 0)
                        {
                            dy = srcH - (info[2] - renderSY + info[6]) + y + renderSY;
                        }

                        this.drawImageAt(subImg, dx - renderSX, dy - renderSY, info[3], info[4], info[5], info[6]);
                        subImg.loadTick = Config.gameIndex;
                    }
                }

                if ((srcW != image.headerType) || (srcH != image.tileMode))
                    this.restoreClip();
            }
        }
        else
        {
            this.drawImageAt(image, x, y, srcX, srcY, srcW, srcH);
            image.loadTick = Config.gameIndex;
        }
    }

    /**
     * Draws formatted text with the specified TextFormat.
     * @param format the text format to use, or null for no format
     * @param text the text string to draw
     * @param x position X
     * @param y position Y
     */
    public final void drawText(TextFormat format, String text, float x, float y)
    { this.drawTextAligned(format, text, x, y, DEFAULT_TEXT_ANCHOR); }

    /**
     * Draws text at the given position.
     * When japanese mode is off and format is not null, applies the
     * format's size and position adjustments. Otherwise the current
     * font is used as-is.
     * The position is adjusted by font ascent and alignment anchor.
     */
    public final void drawTextAligned(TextFormat format, String text, float x, float y, int anchor)
    {
        int oldSize = -1;

        // The format is applied only outside Japanese mode. A size it sets is put back at the end
        // through oldSize.
        if (!Language.isJapanese() && (format != null))
        {
            if ((format.getFontSize() != -1) && (format.getFontSize() != this.currentFont.getSizeIndex()))
            {
                oldSize = this.currentFont.getSizeIndex();
                this.currentFont.setSize(format.getFontSize());
            }

            x = format.transformX(x);
            y = format.transformY(y);
            anchor = format.transformAlignment(anchor);
        }

        // Alignment measures the translated string, which is the one actually drawn.
        String displayText = Language.translate(text);

        if ((anchor & 2) != 0)
        {
            x -= (this.currentFont.measureWidth(displayText) / 2.0f);
        }
        else if ((anchor & 4) != 0)
        {
            x = x - this.currentFont.measureWidth(displayText);
        }

        if ((anchor & 0x20) != 0)
        {
            y -= (this.currentFont.getPixelSize() / 2);
        }
        else if ((anchor & 0x40) != 0)
        {
            y = y - this.currentFont.getPixelSize();
        }

        int fontSize = this.currentFont.getPixelSize();
        this.currentFont.getHalfSize();
        this.paint.setTextSize(fontSize);
        this.paint.setTypeface(((Paint) this.currentFont.getPaint()).getTypeface());

        // ascent() is negative, so subtracting it moves the baseline down until the top of the
        // text is near y, and 0.9 lifts it slightly.
        float adjY = y - this.paint.ascent() - 0.9F;

        this.paint.setAntiAlias(true);

        // Face index 2 draws the whole string in one call, without the cell grid.
        if (this.currentFont.getFaceIndex() == 2)
        {
            this.canvas.drawText(displayText, x, adjY, this.paint);
        }
        else
        {
            this.currentFont.getPixelSize();

            // Layout on a fixed cell grid: characters no wider than one cell
            // are drawn singly, condensed and centered in their cell; runs of
            // wider characters are drawn together and advance two cells each
            int charW = (int)(this.currentFont.getHalfSize()*10+0.01F);
            // Positions are kept in tenths of a pixel, as are cell widths (halfSize * 10), so the
            // cell arithmetic stays in integers.
            float drawX = x * 10;
            int batchStart = 0;
            // Widths come from the font's own paint; charWidths grows to the text's length.
            if (this.charWidths.length < displayText.length())
            {
                this.charWidths = new float[displayText.length()];
            }
            int charCount = ((Paint) this.currentFont.getPaint()).getTextWidths(displayText, this.charWidths);

            for (int a0 = 0; a0 < charCount; ++a0)
            {
                // A character takes a single cell when its width in tenths plus one pixel, rounded
                // down to whole cells, is not more than one cell. Example: halfSize 6 gives charW
                // 60. A width of 5.5 gives 65/60 = 1 cell, so it is single; a width of 12 gives
                // 130/60 = 2 cells, so it is wide.
                if (!((int)(((this.charWidths[a0]*10) + 10f)/charW)*charW > charW))
                {
                    // Wide characters waiting before this one are flushed first, so grid positions
                    // stay in string order.
                    int batchLen = a0 - batchStart;

                    if (batchLen > 0)
                    {
                        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        this.paint.setStrokeWidth(0.2F);
                        this.canvas.drawText(displayText.substring(batchStart, a0), (drawX / 10), adjY, this.paint);
                        // Each wide character in the run advances two cells.
                        drawX += batchLen * charW * 2;
                    }

                    this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    this.paint.setStrokeWidth(0.1F);
                    // Single-cell characters are drawn condensed to 90% and centred in their cell,
                    // and the scale is reset to 1.0 afterwards.
                    this.paint.setTextScaleX(0.9F);
                    this.canvas.drawText(displayText.substring(a0, a0 + 1), (drawX / 10) + ((charW / 10f) - (this.charWidths[a0]*0.9F))/2, adjY, this.paint);
                    this.paint.setTextScaleX(1.0F);
                    drawX += charW;
                    batchStart = a0 + 1;
                }
            }

            // Draws a run of wide characters left after the last single-cell character.
            if (batchStart < displayText.length())
            {
                this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                this.paint.setStrokeWidth(0.2F);
                this.canvas.drawText(displayText.substring(batchStart, displayText.length()), (drawX / 10), adjY, this.paint);
            }
        }

        // Antialiasing is enabled only for the duration of text drawing.
        this.paint.setAntiAlias(false);

        if (oldSize != -1)
        {
            this.currentFont.setSize(oldSize);
        }
    }

    /**
     * Enables or disables bitmap anti-aliasing for scaled draws.
     * @param enabled true to enable, false for nearest-neighbor
     */
    public final void setBitmapFilter(boolean enabled)
    {
        this.bitmapFilter = enabled;
        this.paint.setFilterBitmap(this.bitmapFilter);
    }

    /**
     * Configures the filter layer optimization for bitmap drawing.
     * The filter level is set to 1 (2x intermediate layer).
     * @param enabled true to enable the filter layer
     * @param sizeW source width below which the filter layer is used
     * @param sizeH source height below which the filter layer is used
     */
    public final void setFilterSize(boolean enabled, int sizeW, int sizeH)
    {
        this.filterEnabled = enabled;
        this.filterLevel = 1;
        this.filterSize[0] = sizeW;
        this.filterSize[1] = sizeH;
    }

    /**
     * Restores the previous clip region from the clip stack.
     * Pops the top clip rectangle and applies the one below it
     * to the canvas clip region.
     */
    public final void restoreClip()
    {
        // The bottom entry is never popped; at depth 1 or 0 this does nothing.
        if (this.clipDepth > 1)
        {
            --this.clipDepth;
            float[] r = this.clipStack[this.clipDepth - 1];
            this.canvas.getMatrix(this.matrix);
            this.canvas.setMatrix(null);
            this.clipRegion.set(
                (int)(r[0] + 0.01F),
                (int)(r[1] + 0.01F),
                (int)(r[0] + r[2] + 0.01F),
                (int)(r[1] + r[3] + 0.01F));
            this.canvas.clipRegion(this.clipRegion, Region.Op.REPLACE);
            this.canvas.setMatrix(this.matrix);
        }
    }

    /**
     * Pushes a clip rectangle given in translated, unzoomed coordinates.
     */
    public final void clipScaled(float x, float y, float w, float h)
    {
        // Converts to device pixels the same way updateTransform does. Example: zoom 150, origin
        // 0, translateX 10 and x 20 give 45.
        float s = this.zoomPercent / 100.0F;
        this.clipRect(this.clipBounds[0] + (this.translateX + x) * s, this.clipBounds[1] + (this.translateY + y) * s, w * s, h * s);
    }

    /**
     * Sets the mirror mode for image drawing.
     * @param mode the mirror mode (bit 1 = horizontal, bit 2 = vertical)
     */
    public final void setMirrorMode(int mode)
    { this.mirrorMode = mode; }

    /**
     * Sets the alpha blend mode with explicit alpha value.
     * The remainder is computed automatically from the alpha value.
     *
     * @param mode the blend mode (0 = normal, 1 = add)
     * @param alpha the alpha level (0~255)
     */
    public final void setAlphaMode(int mode, int alpha)
    { this.setBlendState(mode, alpha, (mode == 1) ? (0xFF - alpha) : 0xFF); }

    /**
     * Sets the color using ARGB components.
     * @param r red (0-255)
     * @param g green (0-255)
     * @param b blue (0-255)
     * @param a alpha (0-255)
     */
    public final void setArgb(int r, int g, int b, int a)
    { this.setColor(Color.argb(a, r, g, b)); }

    /**
     * Draws a shadow outline string by drawing it offset in a ring
     * pattern, then drawing the main string on top.
     * Used for text readability over varied backgrounds.
     *
     * @param text the text string to draw
     * @param x position X
     * @param y position Y
     * @param shadowColor color for the shadow ring
     */
    public final void drawStringShadow(String text, float x, float y, int shadowColor)
    { this.drawStringOutlined(text, x, y, shadowColor, DEFAULT_TEXT_ANCHOR); }

    /**
     * Draws text using the TextLayout engine with the current color.
     *
     * @param text the text string to draw
     * @param x position X
     * @param y position Y
     */
    public final void drawTextLayout(String text, float x, float y)
    { TextLayout.drawWithFormat(null, this, text, x, y, this.paint.getColor()); }

    /**
     * Resets the clip stack to its initial state (just the current bounds).
     */
    public final void resetClipState()
    {
        this.clipDepth = 0;
        this.clipRect(this.clipBounds[0], this.clipBounds[1], this.clipBounds[2], this.clipBounds[3]);
    }

    /**
     * Draws an arc (oval) outline with scaled stroke width.
     *
     * @param x top-left X of bounding box
     * @param y top-left Y of bounding box
     * @param w bounding box width
     * @param h bounding box height
     */
    public final void drawArcOutline(float x, float y, float w, float h)
    {
        Graphics tempGfx = this.beginLayer(x, y, w, h);
        this.paint.setStyle(Paint.Style.STROKE);
        // Stroke width is zoom/100 - 1: 0 at zoom 100, which Android draws as a hairline, and 1 at
        // zoom 200.
        this.paint.setStrokeWidth((this.zoomPercent / 100.0F) - 1);
        arcRect.left = x - 0.005F;
        arcRect.top = y - 0.005F;
        arcRect.right = x + w + 0.01F;
        arcRect.bottom = y + h + 0.01F;
        tempGfx.canvas.drawArc(arcRect, 0, 360, false, this.paint);
        // Stroke width is set back to 0, not to its previous value.
        this.paint.setStrokeWidth(0.0F);
        this.endLayer();
    }

    /** Sets the zoom scale percentage (100 = 1:1). */
    public final void setScale(int percent)
    {
        this.zoomPercent = percent;
        this.updateTransform();
    }

    /**
     * Sets the color using RGB components (alpha forced to 0xFF).
     * @param r red (0-255)
     * @param g green (0-255)
     * @param b blue (0-255)
     */
    public final void setColorRgb(int r, int g, int b)
    { this.setColor(toOpaqueColor(r, g, b)); }

    /**
     * Sets the clip bounds to the given rectangle, adjusted by zoom.
     * Also resets translation and clears the clip stack.
     *
     * @param x clip bound X
     * @param y clip bound Y
     * @param w clip bound width
     * @param h clip bound height
     */
    public final void setClipBounds(int x, int y, int w, int h)
    {
        // Clip and translation are reset first, and the stack is rebuilt below from the new
        // bounds.
        this.resetAll();
        // Bounds are given in unzoomed units and stored in device pixels, truncated. Example: zoom
        // 150 turns x 10 into 15 and w 33 into 49.
        this.clipBounds[0] = this.zoomPercent * x / 100;
        this.clipBounds[1] = this.zoomPercent * y / 100;
        this.clipBounds[2] = this.zoomPercent * w / 100;
        this.clipBounds[3] = this.zoomPercent * h / 100;
        this.setTranslation(0, 0);
        this.resetClipState();
    }

    /** Releases the reference to the native canvas. */
    public final void releaseCanvas()
    { this.canvas = null; }

    /**
     * Draws an oval outline one pixel smaller in each dimension.
     * Delegates to drawArcOutline with (w-1, h-1).
     *
     * @param x top-left X
     * @param y top-left Y
     * @param w width
     * @param h height
     */
    public final void drawOutlineInset(float x, float y, float w, float h)
    { this.drawArcOutline(x, y, w-1, h-1); }

    /**
     * Sets the blend mode, alpha, and alpha remainder.
     * If mode is ADD and alpha+remainder equals 256, the remainder is reduced by one.
     * Clears the state stack.
     *
     * @param mode the blend mode constant
     * @param alpha alpha level (0~255)
     * @param alphaRem alpha remainder for add-mode (0~255)
     */
    public final void setBlendState(int mode, int alpha, int alphaRem)
    {
        // An add mode whose alpha and remainder sum to 256 is trimmed to 255 so beginLayer takes
        // its paint-alpha path. Example: (128, 128) becomes (128, 127).
        if ((mode == 1) && ((alpha + alphaRem) == 0x100))
        {
            --alphaRem;
        }

        this.blendMode = mode;
        this.alpha = alpha;
        this.alphaRemainder = alphaRem;
        // Every call empties the stack of pushed states.
        this.stateDepth = 0;
    }

    /** Clears the underlying Canvas reference. */
    public final void detachCanvas()
    { this.canvas = null; }

    /**
     * Draws a line between two points.
     * Uses beginLayer/endLayer compositing for blend mode support.
     * If the line is less than one pixel wide or high, delegates to fillRect.
     *
     * @param x1 start X
     * @param y1 start Y
     * @param x2 end X
     * @param y2 end Y
     */
    public final void drawLine(float x1, float y1, float x2, float y2)
    {
        float minX;
        float minY;
        float width = x2 - x1;
        float height = y2 - y1;

        if (width < 0)
        {
            width = x1 - x2;
            minX = x2;
        }
        else
        {
            minX = x1;
        }

        if (height < 0)
        {
            height = y1 - y2;
            minY = y2;
        }
        else
        {
            minY = y1;
        }

        // A line under one pixel in width or height is drawn as a rectangle covering both end
        // points. Example: (0,5)-(10,5) becomes an 11x1 rectangle at (0,5).
        if ((Math.abs(width) < 1) || (Math.abs(height) < 1))
        {
            this.fillRect(minX, minY, width + 1, height + 1);
        }
        else
        {
            // The layer covers the line's bounding box.
            Graphics tempGfx = this.beginLayer(minX, minY, width, height);
            tempGfx.canvas.drawLine(x1, y1, x2, y2, this.paint);
            this.endLayer();
        }
    }

    /**
     * Pushes a blend state onto the state stack.
     * Sets the new blend mode and alpha.
     *
     * @param mode the blend mode constant
     * @param alpha alpha level (0~255)
     * @param alphaRem alpha remainder (0~255)
     */
    public final void pushState(int mode, int alpha, int alphaRem)
    {
        // There is no bound check; more than STATE_STACK_DEPTH (32) pushes throw. The new state is
        // stored without the 256 adjustment that setBlendState applies.
        int[] st = this.stateStack[this.stateDepth];
        st[0] = this.blendMode;
        st[1] = this.alpha;
        st[2] = this.alphaRemainder;
        ++this.stateDepth;
        this.blendMode = mode;
        this.alpha = alpha;
        this.alphaRemainder = alphaRem;
    }

    /**
     * Draws a thick line between two points.
     * Similar to drawLine but uses a stroke width of 1.5.
     *
     * @param x1 start X
     * @param y1 start Y
     * @param x2 end X
     * @param y2 end Y
     */
    public final void drawThickLine(float x1, float y1, float x2, float y2)
    {
        float x = x1;
        float y = y1;
        float w = x2 - x1;
        float h = y2 - y1;

        if (w < 0)
        {
            w = x1 - x2;
            x = x2;
        }

        if (h < 0)
        {
            h = y1 - y2;
            y = y2;
        }

        Graphics tempGfx = this.beginLayer(x, y, w, h);
        float ow = this.paint.getStrokeWidth();
        this.paint.setStrokeWidth(1.5F);
        tempGfx.canvas.drawLine(x1, y1, x2, y2, this.paint);
        this.paint.setStrokeWidth(ow);
        this.endLayer();
    }

    /** Returns the current color. */
    public final int getColor()
    { return this.paint.getColor(); }

    /**
     * Draws a rectangle outline (1-pixel border) at the given position.
     * Uses beginLayer/endLayer for blend mode support.
     *
     * @param x top-left X
     * @param y top-left Y
     * @param w width
     * @param h height
     */
    public final void drawRectOutline(float x, float y, float w, float h)
    {
        // The outline covers w+1 by h+1 pixels, so both edge coordinates are included. Example: x
        // 0 with w 10 fills columns 0 and 10.
        Graphics tempGfx = this.beginLayer(x, y, w + 1, h + 1);
        float r2 = x + w + 1;
        float b2 = y + h + 1;
        x -= 0.005F;
        y -= 0.005F;
        r2 += 0.01F;
        b2 += 0.01F;
        this.paint.setStyle(Paint.Style.FILL);
        tempGfx.canvas.drawRect(x, y, r2, y + 1, this.paint);
        tempGfx.canvas.drawRect(x, b2-1, r2, b2, this.paint);
        tempGfx.canvas.drawRect(x, y, x+1, b2, this.paint);
        tempGfx.canvas.drawRect(r2-1, y, r2, b2, this.paint);
        this.endLayer();
    }

    /**
     * Returns a copy of the current font.
     * The same Font object is refreshed from the current font on each call.
     */
    public final Font getDefaultFont()
    {
        // The same Font object is returned on every call, so its contents change on the next call.
        this.defaultFont.copyFrom(this.currentFont);
        return this.defaultFont;
    }

    /**
     * Draws a 1-pixel inset rectangle outline.
     * Delegates to drawRectOutline with (w-1, h-1).
     *
     * @param x top-left X
     * @param y top-left Y
     * @param w width
     * @param h height
     */
    public final void drawFrameInset(float x, float y, float w, float h)
    { this.drawRectOutline(x, y, w - 1, h - 1); }

    /**
     * Resets all rendering state to defaults:
     * resets all states, mirror mode, color (black), clip, translation, and zoom.
     */
    public final void reset()
    {
        // The clip stack is rebuilt while the old zoom is still set; the zoom then returns to 100
        // or to the image's scale.
        this.resetAll();
        this.setBlendState(0, 0xFF, 0x0);
        this.mirrorMode = 0;
        this.setColor(toOpaqueColor(0, 0, 0));
        this.resetClipState();
        this.translateY = 0;
        this.translateX = 0;
        this.zoomPercent = 100;

        // The matrix is cleared before setScale rebuilds the transform from scratch.
        if (this.canvas != null)
        {
            this.canvas.setMatrix(null);
        }

        if (this.image == null)
        {
            this.setScale(100);
        }
        else
        {
            this.setScale(this.image.getScale());
        }
    }

    /**
     * Fills a rectangle at the given position.
     * Uses beginLayer/endLayer for blend mode support.
     *
     * @param x top-left X
     * @param y top-left Y
     * @param w width
     * @param h height
     */
    public final void fillRect(float x, float y, float w, float h)
    {
        Graphics tempGfx = this.beginLayer(x, y, w, h);
        float r2 = x + w;
        float b2 = y + h;
        // Same slight widening of the edges as drawBitmapClipped: 0.005 to the left and top, and
        // 0.01 past the right and bottom.
        x -= 0.005F;
        y -= 0.005F;
        r2 += 0.01F;
        b2 += 0.01F;
        this.paint.setStyle(Paint.Style.FILL);
        tempGfx.canvas.drawRect(x, y, r2, b2, this.paint);
        this.endLayer();
    }

    /** Returns the current X translation offset in pixels. */
    public final int getTranslateX()
    { return this.translateX; }

    /** Returns the current Y translation offset in pixels. */
    public final int getTranslateY()
    { return this.translateY; }

    /** Resets the blend state to normal with full alpha. */
    public final void resetAlpha()
    { this.setBlendState(0, 0xFF, 0x0); }

    /** Returns the current blend mode. */
    public final int getBlendMode()
    { return this.blendMode; }

    /** Returns the current global alpha. */
    public final int getAlpha()
    { return this.alpha; }

    /**
     * Pops the top blend state from the state stack.
     * Restores the previous blend mode and alpha.
     */
    public final void popState()
    {
        if (this.stateDepth > 0)
        {
            --this.stateDepth;
            int[] st = this.stateStack[this.stateDepth];
            int depth = this.stateDepth;
            this.setBlendState(st[0], st[1], st[2]);
            this.stateDepth = depth;
        }
    }

    /** Returns the current zoom scale percentage. */
    public final int getScale()
    { return this.zoomPercent; }

    /** Returns true if bitmap filtering is enabled. */
    public final boolean isBitmapFilter()
    { return this.bitmapFilter; }

    /** Returns a copy of the current clip bounds as [x, y, w, h]. */
    public final int[] getClipCopy()
    {
        // The same array is returned on every call and refreshed each time.
        System.arraycopy(this.clipBounds, 0, this.clipCopy, 0, this.clipCopy.length);
        return this.clipCopy;
    }

    /**
     * Resets the clip bounds to the full canvas size, the translation
     * to zero and the clip stack to those bounds.
     */
    public final void resetAll()
    {
        this.clipBounds[0] = 0;
        this.clipBounds[1] = 0;
        this.clipBounds[2] = this.width;
        this.clipBounds[3] = this.height;
        this.setTranslation(0, 0);
        this.resetClipState();
    }

    /** Returns the current transformation matrix. */
    public final Matrix getMatrix()
    { return this.canvas.getMatrix(); }

    /** Clears the filter size, setting it to (MAX_VALUE, MAX_VALUE). */
    public final void clearFilterSize()
    { this.setFilterSize(false, Integer.MAX_VALUE, Integer.MAX_VALUE); }
}
