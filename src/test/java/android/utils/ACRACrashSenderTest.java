/*
 * Feeds an ACRA report with a few fields set to ACRACrashSender. The test checks that exactly one
 * file lands in the public log folder and holds a fixed sequence of NAME:value lines. It also
 * checks that the app's own process was killed afterwards.
 */
package android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.log.LogSettings;
import android.os.Environment;
import android.os.Process;


import java.io.File;
import java.nio.file.Files;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ACRACrashSenderTest {

    @Test
    public void sendWritesTheReportIntoTheLogFolderThenRestarts() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(LogSettings.getFolderName());
        // Created up front; listFiles on a missing folder would give null.
        dir.mkdirs();
        CrashReportData report = new CrashReportData();
        report.put(ReportField.APP_VERSION_NAME, "1.2");
        report.put(ReportField.STACK_TRACE, "trace");
        report.put(ReportField.LOGCAT, "the log");

        new ACRACrashSender().send(RuntimeEnvironment.getApplication(), report);

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The name is crash_ followed by groups of 8, 6 and 3 digits, then .log.
        assertTrue(files[0].getName(), files[0].getName().matches("crash_\\d{8}_\\d{6}_\\d{3}\\.log"));
        String n = System.lineSeparator();
        // Fields come in a fixed order, and unset ones print as null. Lines end with the platform
        // separator, and STACK_TRACE is followed by two empty lines before LOGCAT.
        assertEquals("APP_VERSION_NAME:1.2" + n + "APP_VERSION_CODE:null" + n + "ANDROID_VERSION:null" + n
                + "PHONE_MODEL:null" + n + "PACKAGE_NAME:null" + n + "DEVICE_ID:null" + n + "BRAND:null" + n
                + "REPORT_ID:null" + n + "STACK_TRACE:trace" + n + n + n + "LOGCAT:the log",
                new String(Files.readAllBytes(files[0].toPath())));
        // Robolectric's process shadow records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
