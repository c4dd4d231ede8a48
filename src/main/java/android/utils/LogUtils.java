/*
 * Configures java.util.logging from a raw resource and manages a background logcat process that
 * writes filtered device logs into a public external-storage folder. startLogging first lists
 * running logcat processes via ps and reduces each line to its first column. It starts a new
 * logcat only if none of those columns contains this app's user number. The started logcat is left
 * running, and its files and the crash files are later removed by clearAllLogs.
 */
package android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.log.LogSettings;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class LogUtils {
    private static final Logger LOGGER = Logger.getLogger(LogUtils.class
            .getName());

    private static final String LOGCAT_CMD = "logcat";
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    private static final String PS_CMD = "ps logcat";

    /**
     * Each space-separated item is a logcat tag:priority filter, and *:S silences every tag not
     * listed.
     */
    public static final String FLITER = "NEMO_UI:E WebSocketParser:E DEBUG:I AndroidRuntime:E *:S";
    private static final String FILE_COUNT = "8";
    /**
     * Passed to logcat -r, which counts in kilobytes, so each file rotates at about 10 MB, with up
     * to FILE_COUNT rotated files kept.
     */
    private static final String FILE_SIZE = "10240";
    public static final String FORMAT = "threadtime";
    public static final String LOG_LEVEL = "E";
    
    private LogUtils() {

    }

    /**
     * Reads the configuration from the raw resource named logging and logs the app version on
     * success. A read failure is logged, and the stream is closed in either case.
     */
    public static void initializeLogging(Context context) {
        Thread.currentThread().setContextClassLoader(
                LogUtils.class.getClassLoader());
        InputStream in = context.getResources().openRawResource(
                ResourceUtils.getResRawID("logging"));
        try {
            LogManager.getLogManager().readConfiguration(in);
            LOGGER.info("Main service configure logging succcessfully!");
            LOGGER.info("My version is " + getVersion(context));
        } catch (final IOException e) {
            LOGGER.log(Level.SEVERE, "Can't initalize java.util.logging", e);
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOGGER.log(Level.SEVERE,
                            "Can't close inputstream used to read logging configuration");
                }
            }
        }
    }

    /**
     * Deletes the logcat file with its rotations and the crash files from the log folder.
     */
    public static void clearAllLogs(){
        File[] files = Environment.getExternalStoragePublicDirectory(LogSettings.getFolderName()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            // Prefix matching also catches the rotated copies, which logcat names by appending a
            // numeric suffix to the log file name.
            if (name.startsWith(LogSettings.getLogcatFileName()) || name.startsWith("crash_")) {
                files[i].delete();
            }
        }
    }
    
    /**
     * Starts logcat writing into the log folder, unless this app's logcat is already running.
     */
    public static void startLogging(){
        if (!hasMyLogcat(queryLogcat())) {
            startWriteLog();
        }
    }
   
    /**
     * Returns an empty string when context is null or the package info cannot be found.
     */
    private static String getVersion(Context context) {
        String version = "";
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
                version = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return version;
    }

    /**
     * The user number is the uid minus FIRST_APPLICATION_UID; for uid 10057 it is 57, which a
     * first column such as u0_a57 contains. Any column containing those digits counts as a match.
     */
    private static boolean hasMyLogcat(String[] pids) {
        int i = 0;
        int userid = Math.abs(android.os.Process.myUid() - android.os.Process.FIRST_APPLICATION_UID);
        for (i = 0; i < pids.length; i++) {
            if (pids[i].contains(String.valueOf(userid))) {
                return true;
            }
        }
        return false;
    }

    private static void startWriteLog() {
        File logDir = Environment.getExternalStoragePublicDirectory(LogSettings.getFolderName());

        // A failed mkdirs is only logged, and logcat is still started.
        if (!logDir.exists() && !logDir.mkdirs()) {
            LOGGER.severe("cannot create log folder.");
        }
        File logFile = new File(logDir, LogSettings.getLogcatFileName());

        String cmdString = null;
        try {
            final String logFilePath = logFile.getAbsolutePath();
            // Runtime.exec(String) splits the command on whitespace, so each item of the filter
            // string reaches logcat as a separate argument.
            cmdString = buildCmd(LOGCAT_CMD, "-v", FORMAT, "-f", logFilePath, "-r", FILE_SIZE, "-n", FILE_COUNT, "-s", FLITER);
            Runtime.getRuntime().exec(cmdString);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "start logcat error: ", e);
        }
    }

    private static String[] parseLogCatIds(List<String> psline) {
        if (psline.size() == 0) {
            return EMPTY_STRING_ARRAY;
        }

        // Splitting on runs of whitespace makes array[0] the first column of each ps line.
        Pattern p = Pattern.compile("\\s+");
        List<String> pids = new ArrayList<String>(psline.size());
        for (String line : psline) {
            String[] array = p.split(line);
            pids.add(array[0]);
        }
        return pids.toArray(EMPTY_STRING_ARRAY);
    }

    /**
     * Returns an empty array when ps cannot be started, prints only its header, or its output
     * cannot be read. Once it has started, the ps process is destroyed and its reader closed in
     * every case.
     */
    private static String[] queryLogcat() {
        Process ps = null;
        try {
            ps = Runtime.getRuntime().exec(PS_CMD);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Query logcat error: ", e);
        }

        if (ps == null) {
            return EMPTY_STRING_ARRAY;
        }

        BufferedReader input = new BufferedReader(new InputStreamReader(
                ps.getInputStream()));

        String line = null;
        List<String> pslines = new ArrayList<String>();
        try {
            // skip the header line of the ps output
            line = input.readLine();
            while ((line = input.readLine()) != null) {
                pslines.add(line);
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "parse command line error: ", e);
        } finally {
            ps.destroy();
            ps = null;
            try {
                input.close();
            } catch (IOException e) {

            }
            input = null;
        }

        if (pslines.size() == 0) {
            return EMPTY_STRING_ARRAY;
        }

        return parseLogCatIds(pslines);
    }

    private static String buildCmd(String cmd, String... args) {
        StringBuilder sb = new StringBuilder();
        char space = ' ';
        sb.append(cmd);
        for (String arg : args) {
            sb.append(space).append(arg);
        }
        return sb.toString();
    }
}
