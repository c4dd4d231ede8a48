/*
 * Acts as an ACRA report sender that writes each crash report as a plain-text file in the public
 * external-storage folder named by LogSettings, then calls RestartHandler.restart. The file name
 * is built from the current time to the millisecond. The content is a fixed list of report fields
 * followed by the logcat output.
 */
package android.utils;

import android.content.Context;
import android.log.LogSettings;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class ACRACrashSender implements ReportSender {

	private static final Logger LOGGER = Logger.getLogger(ACRACrashSender.class.getName());
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final String DATE_FORMAT = "yyyyMMdd_HHmmss_SSS";
	/**
	 * SimpleDateFormat is not thread-safe, so every use of this shared instance goes through the
	 * synchronized getStringForNow.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);

	@Override
	public void send(Context context, CrashReportData report) throws ReportSenderException {
		File crashFile = new File(Environment.getExternalStoragePublicDirectory(LogSettings.getFolderName()),
				getCrashFileName());
		FileWriter fw = null;
		try {
			// The folder itself is not created here. If it is missing, createNewFile throws an
			// IOException, which is logged, and no file is written.
			if (!crashFile.exists()) {
				crashFile.createNewFile();
			}

			// Opens in append mode, so a second report stamped in the same millisecond is added to
			// the same file instead of overwriting it.
			fw = new FileWriter(crashFile, true);
			writeCrashFileContent(fw, report);
			fw.flush();
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Can not write crash file, exception is:", e);
		} finally {
			// The restart sits in finally, so it runs whether or not the file was written. A write
			// failure is only logged and is never turned into a ReportSenderException.
			StreamUtil.closeQuietly(fw);
			LOGGER.info("RestartHandler from ACRACrashSender");
			RestartHandler.restart();
		}
	}

	private static String getCrashFileName() {
		StringBuilder sb = new StringBuilder(23);
		// The name is "crash_", then the 19-character stamp from DATE_FORMAT, then ".log".
		sb.append("crash_").append(getStringForNow()).append(".log");
		return sb.toString();
	}
	
	public static synchronized String getStringForNow() {
		return dateFormat.format(new Date());
	}

	/**
	 * Each field is written as its own "KEY:value" line. A missing property appears as the text
	 * null, because Writer.append(null) writes "null". Two blank lines come before the logcat
	 * block, which has no trailing separator.
	 */
	private static void writeCrashFileContent(Writer w, CrashReportData report) throws IOException {
		w.append("APP_VERSION_NAME:").append(report.getProperty(ReportField.APP_VERSION_NAME)).append(LINE_SEPARATOR);
		w.append("APP_VERSION_CODE:").append(report.getProperty(ReportField.APP_VERSION_CODE)).append(LINE_SEPARATOR);
		w.append("ANDROID_VERSION:").append(report.getProperty(ReportField.ANDROID_VERSION)).append(LINE_SEPARATOR);
		w.append("PHONE_MODEL:").append(report.getProperty(ReportField.PHONE_MODEL)).append(LINE_SEPARATOR);
		w.append("PACKAGE_NAME:").append(report.getProperty(ReportField.PACKAGE_NAME)).append(LINE_SEPARATOR);
		w.append("DEVICE_ID:").append(report.getProperty(ReportField.DEVICE_ID)).append(LINE_SEPARATOR);
		w.append("BRAND:").append(report.getProperty(ReportField.BRAND)).append(LINE_SEPARATOR);
		w.append("REPORT_ID:").append(report.getProperty(ReportField.REPORT_ID)).append(LINE_SEPARATOR);
		w.append("STACK_TRACE:").append(report.getProperty(ReportField.STACK_TRACE)).append(LINE_SEPARATOR);
		w.append(LINE_SEPARATOR);
		w.append(LINE_SEPARATOR);
		w.append("LOGCAT:").append(report.getProperty(ReportField.LOGCAT));
	}
}
