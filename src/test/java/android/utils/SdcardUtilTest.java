/*
 * Checks SdcardUtil's available-space queries, its sizes for single files and whole directories,
 * its size-sorted listing of the external storage root, and clearSpace. clearSpace removes the
 * wakeupDump folder and some logs under /data/log while keeping others. Storage stats are faked
 * with ShadowStatFs, but the files are real and written into Robolectric's external storage
 * directory. Everything sits in one test because SdcardUtil keeps the first external storage path
 * it sees.
 */
package android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SdcardUtilTest {

    private static File write(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** One test: SdcardUtil keeps the external storage path it first saw. */
    @Test
    public void sizesAndClearingSpace() throws Exception {
        File sdcard = Environment.getExternalStorageDirectory();
        // 300 MB available in blocks of ShadowStatFs.BLOCK_SIZE
        ShadowStatFs.registerStats(sdcard, 100000, 90000, 300 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        assertEquals(300, SdcardUtil.getAvailableSizeByMB());
        // 300 MB are available, yet asking for 300 fails, so the request must be strictly below
        // what is available.
        assertTrue(SdcardUtil.hasEnoughSizeByMB(299));
        assertFalse(SdcardUtil.hasEnoughSizeByMB(300));

        File small = write(sdcard, "small.bin", 10);
        File dump = new File(sdcard, ".nemo/wakeupDump");
        write(new File(dump, "day1"), "a.pcm", 3000);
        write(dump, "b.pcm", 2000);
        File large = write(sdcard, "large.bin", 4000);
        // 5000 is 3000 from day1/a.pcm plus 2000 from b.pcm, so a directory's size sums its nested
        // files.
        assertEquals(5000, SdcardUtil.getFileOrDirectorySize(new File(sdcard, ".nemo").getPath()));
        assertEquals(10, SdcardUtil.getFileOrDirectorySize(small.getPath()));

        ArrayList<SdcardUtil.FileSizeInfo> list = SdcardUtil.getSdcardFileSizeList();
        for (int i = 1; i < list.size(); i++) {
            // The list is sorted largest first.
            assertTrue(list.get(i - 1).getFileSize() >= list.get(i).getFileSize());
        }
        // .nemo, with 5000 bytes, leads and large.bin, with 4000, follows, so a directory appears
        // as one entry carrying its total size.
        assertEquals(new File(sdcard, ".nemo").getAbsolutePath(), list.get(0).getFileName());
        assertEquals(large.getAbsolutePath(), list.get(1).getFileName());

        // the device's log folder, made here when the machine lacks it and removed afterwards
        File data = new File("/data");
        File logs = new File(data, "log");
        // Recorded before writing, so the finally block removes only the folders this test
        // created.
        boolean madeData = !data.exists(), madeLogs = !logs.exists();
        File zipped = write(logs, "logcat_full.log.gz", 1);
        File kept = write(logs, "logcat_full.log.10", 1);
        File old = write(logs, "logcat_full.log.11", 1);
        File capture = write(logs, "net.pcap", 1);
        try {
            // wakeupDump must go and large.bin must stay; in the log folder the .gz and .log.10
            // files stay while .log.11 and the .pcap file are removed.
            SdcardUtil.clearSpace();
            assertFalse(dump.exists());
            assertTrue(large.exists());
            assertTrue(zipped.exists());
            assertTrue(kept.exists());
            assertFalse(old.exists());
            assertFalse(capture.exists());
        } finally {
            // Cleanup runs even when an assertion fails, because /data/log is a real folder on the
            // machine.
            for (File file : new File[] {zipped, kept, old, capture}) file.delete();
            if (madeLogs) logs.delete();
            if (madeData) data.delete();
        }
    }
}
