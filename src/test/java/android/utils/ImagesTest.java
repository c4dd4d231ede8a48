/*
 * Checks the bitmap helpers of Images against a test pattern in which each pixel's colour gives
 * its position, so a cropped, merged or saved result shows which source pixels it came from.
 * Sources go through PNG files in the cache dir or are passed as bitmaps. The tests cover rounded
 * corners, centred crops with and without scaling, merging into a rectangle of a framework
 * drawable, and the argument errors.
 */
package android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode draws real pixels, so pixel colours can be compared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {
    /** 32x32 PNG of the framework */
    private static final int BACKGROUND = android.R.drawable.star_big_on;
    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = context.getCacheDir();

    /** Each pixel's colour tells where it stands: red is x, green is y. */
    private static Bitmap pattern(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Sizes stay below 256, so x and y fit the red and green channels exactly.
                b.setPixel(x, y, Color.rgb(x, y, 0));
            }
        }
        return b;
    }

    private String patternFile(int width, int height) {
        // Every call rewrites the same src.png, so each test writes its source just before use.
        String path = new File(dir, "src.png").getPath();
        Images.writePngFile(path, pattern(width, height));
        return path;
    }

    private static int[] pixels(Bitmap b, int x, int y, int width, int height) {
        int[] p = new int[width * height];
        // The stride equals the width, so the array holds the region row after row.
        b.getPixels(p, 0, width, x, y, width, height);
        return p;
    }

    @Test
    public void roundedKeepsTheCentreAndClearsTheCornersAlsoAsPngFile() {
        String src = patternFile(100, 80);
        String dest = new File(dir, "round.png").getPath();
        Images.createRoundedRectBitmapFile(src, dest);
        Bitmap file = BitmapFactory.decodeFile(dest);
        assertEquals(100, file.getWidth());
        assertEquals(80, file.getHeight());
        // The centre pixel of a 100x80 source is (50, 40), unchanged after rounding.
        assertEquals(Color.rgb(50, 40, 0), file.getPixel(50, 40));
        // Fully transparent corners show the rounding; the size stays 100x80.
        assertEquals(0, Color.alpha(file.getPixel(0, 0)));
        assertEquals(0, Color.alpha(file.getPixel(99, 79)));
        assertNull(Images.createRoundedRectBitmap(null));
    }

    @Test
    public void clipImageWritesTheCentredCropAndKeepsAShortSideWhole() {
        String src = patternFile(100, 80);
        String dst = new File(dir, "clip.png").getPath();
        Images.clipImage(src, dst, 40, 30);
        Bitmap clip = BitmapFactory.decodeFile(dst);
        assertEquals(40, clip.getWidth());
        assertEquals(30, clip.getHeight());
        // The centred 40x30 crop starts at ((100-40)/2, (80-30)/2) = (30, 25), copied without
        // scaling.
        assertEquals(Color.rgb(30, 25, 0), clip.getPixel(0, 0));
        Images.clipImage(src, dst, 200, 30);
        // A width of 200 is larger than the source, so the whole 100 columns are kept.
        assertEquals(100, BitmapFactory.decodeFile(dst).getWidth());
    }

    @Test
    public void clipRatioImageGivesExactlyTheAskedSize() {
        String src = patternFile(100, 80);
        String dst = new File(dir, "ratio.png").getPath();
        Images.clipRatioImage(src, dst, 20, 20);
        // The 1:1 ratio first takes an 80x80 centre crop from x 10, then scales it down to 20x20.
        Bitmap ratio = BitmapFactory.decodeFile(dst);
        assertEquals(20, ratio.getWidth());
        assertEquals(20, ratio.getHeight());
        // the 80x80 centre crop starts at x 10: its first pixels are red 10 or a little more
        assertEquals(10, Color.red(ratio.getPixel(0, 0)), 3);
        // 100:50 is wider than the source: the whole width, rows 15 to 64, and no scaling
        Bitmap wide = Images.clipRatioImage(src, 100, 50);
        // For a 2:1 ratio on 100x80 the height is 100/2 = 50, centred at (80-50)/2 = 15, so no
        // scaling is needed.
        assertEquals(50, wide.getHeight());
        assertEquals(Color.rgb(10, 15, 0), wide.getPixel(10, 0));
        assertEquals(Color.rgb(99, 64, 0), wide.getPixel(99, 49));
    }

    @Test
    public void mergeImagePutsTheForegroundIntoTheRectOfTheBackground() {
        Rect r = new Rect(4, 6, 20, 14);
        String src = patternFile(100, 80);
        // From a file, the foreground is shaped like clipRatioImage to the rect's 16x8 size, and
        // the merge must hold exactly those pixels at the rect.
        int[] expected = pixels(Images.clipRatioImage(src, 16, 8), 0, 0, 16, 8);
        assertArrayEquals(expected, pixels(Images.mergeImage(context, BACKGROUND, r, src), 4, 6, 16, 8));

        Bitmap merged = Images.mergeImage(context, BACKGROUND, r, pattern(100, 80));
        // From a bitmap, the foreground is instead a 16x8 centre crop with no scaling:
        // ((100-16)/2, (80-8)/2) = (42, 36) lands at the rect's top-left (4, 6).
        assertEquals(Color.rgb(42, 36, 0), merged.getPixel(4, 6));
        // The rect's last pixel (19, 13) is crop pixel (15, 7), which is source (57, 43).
        assertEquals(Color.rgb(57, 43, 0), merged.getPixel(19, 13));

        Bitmap drawn = Images.mergeImage2(context, BACKGROUND, r, pattern(16, 8));
        // mergeImage2 draws the bitmap as it is, with its (0, 0) at the rect corner.
        assertEquals(Color.rgb(0, 0, 0), drawn.getPixel(4, 6));
        assertEquals(Color.rgb(15, 7, 0), drawn.getPixel(19, 13));
        // A 10x8 bitmap, narrower than the 16x8 rect, gives null.
        assertNull(Images.mergeImage2(context, BACKGROUND, r, pattern(10, 8)));
    }

    @Test
    public void mergeImageRefusesAnEmptyPathAndARectOutsideTheBackground() {
        // The rect reaches x 40, past the 32-pixel background.
        Rect outside = new Rect(20, 20, 40, 30);
        String[] messages = {"dest path is null", "invalid rect", "invalid rect", "rect cannot be null"};
        // Each round makes one bad call that must throw, so fail is reached only if it does not;
        // the message is compared with the entry for that round.
        for (int i = 0; i < messages.length; i++) {
            try {
                // An empty path is rejected with the null message as it stands.
                if (i == 0) Images.mergeImage(context, BACKGROUND, new Rect(0, 0, 4, 4), "");
                if (i == 1) Images.mergeImage(context, BACKGROUND, outside, patternFile(100, 80));
                if (i == 2) Images.mergeImage(context, BACKGROUND, outside, pattern(100, 80));
                if (i == 3) Images.mergeImage(context, BACKGROUND, null, pattern(100, 80));
                fail(messages[i]);
            } catch (IllegalArgumentException e) {
                assertEquals(messages[i], e.getMessage());
            }
        }
    }
}
