/*
 * Checks that createAEConfigFile replaces an existing aelog.config in external storage with three
 * fixed lines. It also checks that deleteAEConfigFile removes the file and can be called again
 * once it is gone.
 */
package android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioDebugUtilsTest {

    @Test
    public void createWritesTheConfigAndDeleteRemovesIt() throws Exception {
        File config = new File(Environment.getExternalStorageDirectory(), "aelog.config");
        // The old content is shorter than the new, so leftovers would show if the file were not
        // truncated.
        Files.write(config.toPath(), "old".getBytes());
        AudioDebugUtils.createAEConfigFile();
        assertEquals("Enabled 1\nDumpMask 3\nAll 3\n", new String(Files.readAllBytes(config.toPath())));
        AudioDebugUtils.deleteAEConfigFile();
        assertFalse(config.exists());
        // A second delete, on a missing file, must not throw.
        AudioDebugUtils.deleteAEConfigFile();
    }
}
