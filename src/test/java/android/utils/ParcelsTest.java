/*
 * Round-trips SparseArrays through a Parcel with the Parcels write and read helpers, and checks
 * the int codes used for booleans. Three arrays are written in a row and then read back in the
 * same order, so each read must consume exactly what its write produced.
 */
package android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Parcel;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelsTest {

    @Test
    public void sparseArrayComesBackWithItsKeysInOrderAndNullStaysNull() {
        SparseArray<Point> points = new SparseArray<>();
        // Keys are put out of order (30, -2, 7), and SparseArray keeps them sorted, so the copy
        // that is read back lists -2, 7, 30.
        points.put(30, new Point(3, 0));
        points.put(-2, null);
        points.put(7, new Point(0, 7));
        Parcel parcel = Parcel.obtain();
        Parcels.writeSparseArray(parcel, points, 0);
        // A null array and an empty array are written one after the other to show they stay
        // distinct: null reads back as null, and empty reads back with size 0.
        Parcels.writeSparseArray(parcel, null, 0);
        Parcels.writeSparseArray(parcel, new SparseArray<Point>(), 0);
        // Rewinds to the start, since reading otherwise begins at the end of the written data.
        parcel.setDataPosition(0);

        // Point's class loader is needed to rebuild the values; the later reads with a null loader
        // meet only the null array and the empty array.
        SparseArray<Point> read = Parcels.readSparseArray(parcel, Point.class.getClassLoader());
        assertEquals(3, read.size());
        assertEquals(-2, read.keyAt(0));
        assertNull(read.valueAt(0));
        assertEquals(7, read.keyAt(1));
        assertEquals(new Point(0, 7), read.valueAt(1));
        assertEquals(new Point(3, 0), read.get(30));
        assertNull(Parcels.readSparseArray(parcel, null));
        assertEquals(0, Parcels.readSparseArray(parcel, null).size());
        parcel.recycle();
    }

    @Test
    public void booleanCodes() {
        assertEquals(Parcels.TRUE_CODE, Parcels.getInt(true));
        assertEquals(Parcels.FALSE_CODE, Parcels.getInt(false));
        // A value that is neither code, here 5, is read as true.
        assertTrue(Parcels.getBoolean(5));
        assertFalse(Parcels.getBoolean(Parcels.FALSE_CODE));
    }
}
