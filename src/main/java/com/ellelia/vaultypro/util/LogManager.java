package com.ellelia.vaultypro.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app log: lines appended to CommonConstants.VAULTYPRO_LOGFILE_PATH, the file the feedback mail
 * attaches. Logging never throws into its callers.
 */
public class LogManager {

	/**
	 * Appends msg as one line, prefixed with the time. Callers log from worker threads too, so
	 * writes are serialized.
	 */
	public static synchronized void definedLog(String msg) {
		FileWriter writer = null;
		try {
			File logFile = new File(CommonConstants.VAULTYPRO_LOGFILE_PATH);
			File parent = logFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			writer = new FileWriter(logFile, true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			writer.write(time + " " + msg + "\n");
		} catch (Exception e) {
			// The log is best effort: a missing or read-only storage loses the line.
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The stack trace of t as printed by printStackTrace.
	 */
	public static String getTrace(Throwable t) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		t.printStackTrace(printWriter);
		printWriter.flush();
		return stringWriter.toString();
	}
}
