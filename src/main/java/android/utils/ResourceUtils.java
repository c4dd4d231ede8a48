package android.utils;

import android.mobileapp.utils.R;

public class ResourceUtils {

    /**
     * The id of the library's raw resource of that name, or 0 when there is none.
     */
    public static int getResRawID(String name) {
        try {
            return R.raw.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
