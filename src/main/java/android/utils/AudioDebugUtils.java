/*
 * Writes or removes a small text config file at the root of external storage: createAEConfigFile
 * replaces any existing file with fixed contents, and deleteAEConfigFile removes it.
 */
package android.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class AudioDebugUtils {
    /**
     * The path is built once when the class loads, so a later change of the storage root is not
     * picked up.
     */
    private static final String AELOG_CONFIG_FILE = Environment.getExternalStorageDirectory().getPath() + "/aelog.config";

    private static final String AELOG_CONFIG_CONTENT = "Enabled 1\n" +
                                                        "DumpMask 3\n" +
                                                        "All 3\n";

    public static void createAEConfigFile() {
        File file = new File(AELOG_CONFIG_FILE);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // getBytes uses the platform default charset, but the content is plain ASCII, so the
            // bytes come out the same.
            byte[] bytes = AELOG_CONFIG_CONTENT.getBytes();
            fileOutputStream.write(bytes);
        } catch (Exception e) {
            // Failures such as a missing storage permission are only printed, and the caller gets
            // no signal.
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                StreamUtil.closeQuietly(fileOutputStream);
            }
        }
    }

    public static void deleteAEConfigFile() {
        File file = new File(AELOG_CONFIG_FILE);
        if (file.exists()) {
            file.delete();
        }
    }
}
