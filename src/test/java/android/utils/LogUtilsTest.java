/*
 * Checks LogUtils against the logging configuration and the public log folder named by
 * LogSettings. It checks that initializeLogging replaces the java.util.logging setup with the
 * library's raw resource. It also checks that startLogging points logcat at the rotated file, and
 * that clearAllLogs removes the logcat and crash files but keeps others.
 */
package android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.log.LogSettings;
import android.os.Environment;


import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    @Test
    public void initializeLoggingPutsTheRawResourceInForce() throws Exception {
        // The root level is set to SEVERE first, so a change to INFO can only come from
        // initializeLogging.
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(".level=SEVERE".getBytes()));
        LogUtils.initializeLogging(RuntimeEnvironment.getApplication());
        assertEquals(Level.INFO, Logger.getLogger("").getLevel());
        assertEquals("java.util.logging.ConsoleHandler", LogManager.getLogManager().getProperty("handlers"));
    }

    @Test
    public void startLoggingRunsLogcatIntoTheLogFolderAndClearAllLogsEmptiesIt() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(LogSettings.getFolderName());
        File logcat = new File(dir, LogSettings.getLogcatFileName());
        LogUtils.startLogging();
        // The logcat file fills in the background: up to 100 waits of 50 ms, about five seconds,
        // until it has content.
        for (int i = 0; i < 100 && logcat.length() == 0; i++) {
            Thread.sleep(50);
        }
        String line = new String(Files.readAllBytes(logcat.toPath()));
        assertTrue(line, line.contains("-f " + logcat.getAbsolutePath()));
        // The file's text must carry the rotation settings -r 10240 and -n 8 and the -s filter
        // from LogUtils.FLITER.
        assertTrue(line, line.contains("-r 10240 -n 8 -s " + LogUtils.FLITER));

        File other = new File(dir, "keep.txt");
        // The rotated logcat file and the crash report are the kinds clearAllLogs removes.
        assertTrue(new File(dir, "logcat_full.log.3").createNewFile());
        assertTrue(new File(dir, "crash_20260101_000000_000.log").createNewFile());
        assertTrue(other.createNewFile());
        LogUtils.clearAllLogs();
        // Only the unrelated file is left; the logcat file written above is removed too.
        assertEquals("[keep.txt]", java.util.Arrays.toString(dir.list()));
    }
}
