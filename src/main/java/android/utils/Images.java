/*
 * Produces derived images from files and drawable resources: an elliptically masked copy, centered
 * crops with or without aspect-ratio scaling, and a foreground pasted into a rectangle of a
 * background resource. The file-writing methods build the bitmap through the bitmap methods and
 * pass it to writePngFile, which compresses and recycles it, so that bitmap must not be used
 * afterwards. Crops read only the needed region through BitmapRegionDecoder. The merge methods
 * check the target rectangle with between before touching pixels.
 */
package android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @description: Image utility
 */
public class Images {

    private static final String TAG = "Images";

    private Images() {
    }

    /**
     * Draws a white rounded rectangle whose corner radii are half the width and half the height,
     * giving an ellipse inscribed in the bounds. It then draws the source with SRC_IN, so only
     * pixels under that shape survive and the corners stay transparent. Returns null for null
     * input, and the source is not recycled.
     */
    public static Bitmap createRoundedRectBitmap(Bitmap bitmapTemp) {
        if (bitmapTemp == null) {
            return null;
        }
        int width = bitmapTemp.getWidth();
        int height = bitmapTemp.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.TRANSPARENT); // 复体以透明色画一遍

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        // The division is on ints, so an odd width loses the half pixel: width 101 gives 50.
        final float roundPx = width / 2;

        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rectF, roundPx, height / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapTemp, rect, rect, paint);

        return output;
    }


    /**
     * Returns at once when destFile exists, so a previous result is never overwritten; the clip
     * methods instead delete their target first. The decoded source is recycled once the masked
     * copy exists.
     */
    public static void createRoundedRectBitmapFile(String srcFile, String destFile) {
        File f = new File(destFile);
        if (f.exists()) {
            return;
        }

        Bitmap bitmapSrc = BitmapFactory.decodeFile(srcFile);
        if (bitmapSrc == null) {
            Log.e(TAG, "cannot create round bitmap since source is null.");
            return;
        }

        Bitmap output = createRoundedRectBitmap(bitmapSrc);
        bitmapSrc.recycle();

        writePngFile(destFile, output);
    }

    /**
     * Center-crops to at most width by height without scaling and writes a PNG, replacing dstFile.
     * On an axis where the source is not larger than the target, the whole axis is kept, so the
     * output may be smaller than requested.
     */
    public static void clipImage(String srcFile, String dstFile, int width, int height) {

        File f = new File(dstFile);
        if (f.exists()) {
            f.delete();
        }

        BitmapRegionDecoder d = null;
        try {
            d = BitmapRegionDecoder.newInstance(srcFile, false);
        } catch (IOException e) {
            Log.e(TAG, "cannot create BitmapRegionDecoder", e);
        }

        if (d != null) {
            int dh = d.getHeight();
            int dw = d.getWidth();
            Rect clipRect = new Rect();
            // Example: an 800x600 source cut to 640x480 gives top 60, bottom 540, left 80, right
            // 720.
            if (dh > height) {
                int offset = (dh - height) / 2;
                clipRect.top = offset;
                clipRect.bottom = offset + height;
            } else {
                clipRect.top = 0;
                clipRect.bottom = dh;
            }
            if (dw > width) {
                int offset = (dw - width) / 2;
                clipRect.left = offset;
                clipRect.right = offset + width;
            } else {
                clipRect.left = 0;
                clipRect.right = dw;
            }

            Bitmap b = d.decodeRegion(clipRect, null);
            writePngFile(dstFile, b);
            d.recycle();
        }
    }

    public static void clipRatioImage(String srcFile, String dstFile, int width, int height) {
        File f = new File(dstFile);
        if (f.exists()) {
            f.delete();
        }

        Bitmap bitmap = clipRatioImage(srcFile, width, height);
        if (bitmap != null) {
            writePngFile(dstFile, bitmap);

            // On success writePngFile has already recycled the bitmap. When the file could not be
            // opened it has not, and this call recycles it.
            if (!bitmap.isRecycled()) bitmap.recycle();
        }
    }

    /**
     * Returns the largest centered region with the ratio width:height, scaled to exactly width by
     * height, or null if the decoder cannot be created. Example: a 400x300 source with target
     * 100x100 takes the 300x300 center (left 50, right 350, top 0, bottom 300) and scales it to
     * 100x100.
     */
    public static Bitmap clipRatioImage(String srcFile, int width, int height) {
        BitmapRegionDecoder d = null;
        try {
            d = BitmapRegionDecoder.newInstance(srcFile, false);
        } catch (IOException e) {
            Log.e(TAG, "cannot create BitmapRegionDecoder", e);
        }

        if (d != null) {

            int dh = d.getHeight();
            int dw = d.getWidth();
            Rect clipRect = new Rect();

            int dsH, dsW;
            // Cross-multiplying compares the two ratios without integer division rounding them.
            if (dw * height > dh * width) {
                // if dw/dh > width/height, use width
                dsH = dh;
                dsW = dsH * width / height;
            } else {
                // use height
                dsW = dw;
                dsH = dsW * height / width;
            }

            Log.i(TAG, String.format("clip ratio (%d:%d) image (%d, %d) to (%d, %d)", width, height, dw, dh, dsW, dsH));

            if (dh > dsH) {
                int offset = (dh - dsH) / 2;
                clipRect.top = offset;
                clipRect.bottom = offset + dsH;
            } else {
                clipRect.top = 0;
                clipRect.bottom = dh;
            }
            if (dw > dsW) {
                int offset = (dw - dsW) / 2;
                clipRect.left = offset;
                clipRect.right = offset + dsW;
            } else {
                clipRect.left = 0;
                clipRect.right = dw;
            }

            Bitmap tempBitmap = d.decodeRegion(clipRect, null);
            d.recycle();

            if (tempBitmap.getWidth() != width || tempBitmap.getHeight() != height) {
                Bitmap b = Bitmap.createScaledBitmap(tempBitmap, width, height, true);
                tempBitmap.recycle();
                return b;
            } else {
                return tempBitmap;
            }
        }

        return null;
    }


    // 合并图片， 把fgPath 放到bgid上面去
    public static Bitmap mergeImage(Context ctx, int bg, Rect r, String fgPath) {

        // Overwrites rectangle r of the mutable background with a center crop of fgPath scaled to
        // r's size, replacing pixels including alpha rather than blending, and returns that
        // background. Returns null if either image fails to decode. A rectangle that is empty or
        // leaves the background throws IllegalArgumentException.
        Asserts.assertNullArgument(ctx, "context cannot be null");
        Asserts.assertNullArgument(r, "rect cannot be null");
        Asserts.assertTrueArgument(TextUtils.isEmpty(fgPath), "dest path is null");

        Resources res = ctx.getResources();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Bitmap is immutable, must set inMutable flag before use.
        opt.inMutable = true;

        Bitmap bgbm = BitmapFactory.decodeResource(res, bg, opt);
        if (bgbm != null) {
            int bgWidth = bgbm.getWidth();
            int bgHeight = bgbm.getHeight();

            if (!between(r.left, r.right, 0, bgWidth) || !between(r.top, r.bottom, 0, bgHeight)) {
                throw new IllegalArgumentException("invalid rect");
            }

            int width = r.right - r.left;
            int height = r.bottom - r.top;

            Bitmap fgbm = Images.clipRatioImage(fgPath, width, height);
            if (fgbm != null) {
                // merge
                int pixel[] = new int[width * height];

                // The stride equals width, so rows lie back to back; this matches the exact width
                // by height bitmap that clipRatioImage returns.
                fgbm.getPixels(pixel, 0, width, 0, 0, width, height);
                fgbm.recycle();

                bgbm.setPixels(pixel, 0, width, r.left, r.top, width, height);
                return bgbm;

            }
        }

        return null;
    }

    // 合并图片， 把fgbm 画到bgid上面去，返回新建的图片
    public static Bitmap mergeImage2(Context ctx, int bg, Rect r, Bitmap fgbm) {

        // Draws the whole of fgbm, top-left at (r.left, r.top), over a new ARGB_8888 copy of the
        // background, so the foreground blends by its alpha and is not clipped to r. An invalid
        // rectangle, or one larger than fgbm, yields null instead of an exception.
        Resources res = ctx.getResources();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Bitmap is immutable, must set inMutable flag before use.
        opt.inMutable = true;

        Bitmap bgbm = BitmapFactory.decodeResource(res, bg, opt);
        if (bgbm != null) {
            int bgWidth = bgbm.getWidth();
            int bgHeight = bgbm.getHeight();
            int fgWidth = fgbm.getWidth();
            int fgHeight = fgbm.getHeight();
            int width = r.right - r.left;
            int height = r.bottom - r.top;

            if (!between(r.left, r.right, 0, bgWidth) || !between(r.top, r.bottom, 0, bgHeight)
                    || width > fgWidth || height > fgHeight) {
                return null;
            }

            Bitmap comBitmap = Bitmap.createBitmap(bgbm.getWidth(), bgbm.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(comBitmap);
            canvas.drawBitmap(bgbm, 0, 0, null);         //main background
            canvas.drawBitmap(fgbm, r.left, r.top, null);           //decoration
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            return comBitmap;
        }

        return null;
    }

    // 合并图片， 把fgId 从fgbm的中心取出来放到bgid上面去
    public static Bitmap mergeImage(Context ctx, int bg, Rect r, Bitmap fgbm) {

        // Copies the centered width by height region of fgbm into r of the mutable background and
        // returns that background; fgbm is not recycled. The rectangle checks keep the getPixels
        // read inside fgbm.
        Asserts.assertNullArgument(ctx, "context cannot be null");
        Asserts.assertNullArgument(r, "rect cannot be null");
        Asserts.assertNullArgument(fgbm, "fore bitmap cannot be null");

        Resources res = ctx.getResources();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Bitmap is immutable, must set inMutable flag before use.
        opt.inMutable = true;

        Bitmap bgbm = BitmapFactory.decodeResource(res, bg, opt);
        if (bgbm != null) {
            int bgWidth = bgbm.getWidth();
            int bgHeight = bgbm.getHeight();
            int fgWidth = fgbm.getWidth();
            int fgHeight = fgbm.getHeight();
            int width = r.right - r.left;
            int height = r.bottom - r.top;
            
            Log.i("ImagesDebug", "Images mergeImage bgWidth " + bgWidth + " bgHeight " + 
                      bgHeight + " fgWidth " + fgWidth + " fgHeight " + fgHeight +
                      " width " + width + " height " + height);
            Log.i("ImagesDebug", "Images mergeImage bgformat " + bgbm.getConfig() +
                      " fgbm format " + fgbm.getConfig());

            if (!between(r.left, r.right, 0, bgWidth) || !between(r.top, r.bottom, 0, bgHeight)
                    || width > fgWidth || height > fgHeight) {
                throw new IllegalArgumentException("invalid rect");
            }

            // Example: a 200x150 foreground with a 100x100 rectangle gives fgx 50 and fgy 25.
            int fgx = (fgWidth - width) / 2;
            int fgy = (fgHeight - height) / 2;

            // merge
            int pixel[] = new int[width * height];

            fgbm.getPixels(pixel, 0, width, fgx, fgy, width, height);

            bgbm.setPixels(pixel, 0, width, r.left, r.top, width, height);
            return bgbm;

        }

        return null;
    }

    /**
     * True only for floor <= from < to <= ceiling, so 0..100 within 0..100 passes while an empty
     * span such as 10..10 fails.
     */
    private static boolean between(int from, int to, int floor, int ceiling) {
        return (floor <= from && from < to && to <= ceiling);
    }

    /**
     * Overwrites destFile and recycles the bitmap after compressing, so callers hand it over. If
     * the file cannot be opened, the error is logged and the bitmap is not recycled. PNG is
     * lossless, so the quality value has no effect.
     */
    public static void writePngFile(String destFile, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "cannot createRoundedRectBitmapFile", e);
        } finally {
            if (fos != null)
                StreamUtil.closeQuietly(fos);
        }
    }

}
