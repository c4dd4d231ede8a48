/*
 * Parcel encoding helpers: booleans as 1 or 0, and a SparseArray of Parcelables as a count
 * followed by key and value pairs, with -1 marking null. readSparseArray must consume exactly what
 * writeSparseArray wrote, in the same order.
 */
package android.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class Parcels {
    public static final int TRUE_CODE = 1;
    public static final int FALSE_CODE = 0;


    /**
     * Any nonzero value reads as true.
     */
    public static final boolean getBoolean(int i) {
        return i != FALSE_CODE;
    }

    public static final int getInt(boolean b) {
        return b ? TRUE_CODE : FALSE_CODE;
    }

    public static final <T extends Parcelable> void writeSparseArray(Parcel dest, SparseArray<T> val, int parcelableFlags) {
        if (val == null) {
            dest.writeInt(-1);
            return;
        }
        int N = val.size();
        dest.writeInt(N);
        for (int i = 0; i < N; i++) {
            dest.writeInt(val.keyAt(i));
            dest.writeParcelable(val.valueAt(i), parcelableFlags);
        }
    }

    public static final <T extends Parcelable> SparseArray<T> readSparseArray(
            Parcel source, ClassLoader loader) {
        int N = source.readInt();
        if (N < 0) {
            return null;
        }

        SparseArray<T> sa = new SparseArray<T>(N);
        while (N > 0) {
            int key = source.readInt();
            T value = source.readParcelable(loader);
            // append suits keys arriving in ascending order, the order keyAt gave them when
            // written.
            sa.append(key, value);
            N--;
        }
        return sa;
    }

    private Parcels() {
    }
}
