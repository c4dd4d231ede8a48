package android.log;

/**
 * Where the logs go: the folder "log" (public external storage) and the logcat file, which logcat
 * rotates as logcat_full.log.N.
 */
public class LogSettings {

    public static String getFolderName() {
        return "log";
    }

    public static String getLogcatFileName() {
        return "logcat_full.log";
    }
}
