/*
 * Writes a 10000-byte random file through ProgressFileEntity and checks that the bytes come out
 * unchanged. It also checks that the listener receives more than one progress value, each strictly
 * higher than the last, ending at 100, and that getProgress moves from 0 before the write to 100
 * after it.
 */
package android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressFileEntityTest {

    @Test
    public void writingReportsRisingProgressUpTo100() throws Exception {
        byte[] content = new byte[10000];
        // A fixed seed gives the same content on every run, so a failure can be reproduced.
        new Random(1).nextBytes(content);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.bin");
        Files.write(file.toPath(), content);
        List<Integer> progress = new ArrayList<>();
        // progress::add is the listener, so it records every value reported during writeTo.
        ProgressFileEntity entity = new ProgressFileEntity(file, "application/octet-stream", progress::add);
        assertEquals(0, entity.getProgress());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        assertArrayEquals(content, out.toByteArray());
        // The list is passed as the message, so a failure shows the whole reported sequence.
        assertTrue(progress.toString(), progress.size() > 1);
        for (int i = 1; i < progress.size(); i++) {
            // The check is strictly rising, so a repeated percentage also fails.
            assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(100, entity.getProgress());
    }
}
