package com.selnenia.kace.common.log;

import com.selnenia.kace.common.utilities.Utilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class to assist with debugging.
 * 
 * The level methods (v, d, i, w, e) accept plain messages, JSON objects and arrays, and throwables. They do nothing in
 * this build. Messages can also be appended to a log file.
 * 
 */
public class DebugLog
{
	/** Constant that indicates whether the code should do logging of level V **/
	public static final boolean						LOG_V_ENABLED			= true;

	/** Constant that indicates whether the code should do logging of level D **/
	public static final boolean						LOG_D_ENABLED			= true;

	/** Constant that indicates whether the code should do logging of level I **/
	public static final boolean						LOG_I_ENABLED			= true;

	/** Constant that indicates whether the code should do logging of level W **/
	public static final boolean						LOG_W_ENABLED			= true;

	/** Constant that indicates whether the code should do logging of level E **/
	public static final boolean						LOG_E_ENABLED			= true;

	/** Prefix for verbose logging **/
	private static final String						PREFIX_VERBOSE			= "VERBOSE: ";

	/** Prefix for debug logging **/
	private static final String						PREFIX_DEBUG			= "DEBUG: ";

	/** Prefix for info logging **/
	private static final String						PREFIX_INFO				= "INFO: ";

	/** Prefix for warning logging **/
	private static final String						PREFIX_WARNING			= "WARN: ";

	/** Prefix for error logging **/
	private static final String						PREFIX_ERROR			= "ERROR: ";

	/** Prefix for JSON objects **/
	private static final String						PREFIX_JSON				= "JSON: ";

	/** The filter name for the Android Log to help filter out the Log statements from others **/
	private static final String						FILTER_NAME				= "K1M";

	/** The name of the test log path **/
	private static final String						FORMATED_LOG_FILE_PATH	= "mnt/sdcard/log.file";

	/** Flag to see if we've already notified the user of a failed write **/
	private static boolean							mLogFileWriteFailure	= false;

	/** Flag for the initial write to the file **/
	private static boolean							mShowLogFileHeader		= true;

	/**
	 * Utility class - don't create an instance
	 */
	private DebugLog()
	{

	}

	/**
	 * Builds a log tag from the calling location.
	 * 
	 * @return The tag naming the file, line, class and method of the caller
	 */
	private static String generateTag()
	{
		// Index 4 skips getStackTrace, generateTag, the level method and its public overload, so
		// the element is the code that called DebugLog. Calling this from any other depth tags the
		// wrong frame.
		final StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		final String callingClass = caller.getClassName();
		final String callingMethod = caller.getMethodName();
		final String fileName = caller.getFileName();
		final int lineNumber = caller.getLineNumber();
		// The tag comes out as "K1M [File.java:42] com.example.Foo.bar", with the filter name
		// first so log lines can be filtered on it.
		return FILTER_NAME + " [" + fileName + ":" + lineNumber + "] " + callingClass + "." + callingMethod;
	}

	/** Appends the logging to a file **/
	public static void appendToLogFile(final String aMessage)
	{
		// Once a create or write has failed, every later call returns at once, so a broken path
		// costs one attempt and not one per message.
		if (!mLogFileWriteFailure)
		{
			// The path has no leading slash, so it resolves against the process working directory
			// rather than the filesystem root.
			final File file = new File(FORMATED_LOG_FILE_PATH);
			if (!file.exists())
			{
				try
				{
					// The boolean result is ignored; if the file already exists or can't be made,
					// the FileWriter below still opens or fails on its own.
					file.createNewFile();
				}
				catch (IOException e)
				{
					// Set before reporting so that a report routed back into this method cannot
					// loop.
					mLogFileWriteFailure = true;
					DebugLog.e("DebugLog:appendToLogFile: Failed to create the log file. Path:[" + FORMATED_LOG_FILE_PATH
							+ "]", e);
					return;
				}
			}
			BufferedWriter buf = null;
			try
			{
				// Append mode keeps earlier content; every call opens and closes the file, so
				// nothing is buffered between messages.
				buf = new BufferedWriter(new FileWriter(file, true));
				// The banner with the date is written once per process, on the first successful
				// open, because the flag is static and is never set back to true.
				if (mShowLogFileHeader)
				{
					final String logDate = DateFormat.getDateTimeInstance().format(new Date());
					buf
							.append("================================================================================================");
					buf.newLine();
					buf.append(logDate);
					buf.newLine();
					buf
							.append("================================================================================================");
					buf.newLine();
					// Cleared only after the banner lines were appended, so a failure part way
					// through writes the banner again on the next try.
					mShowLogFileHeader = false;
				}
				// Each line carries its own timestamp, in the default locale's date-time format.
				buf.append(DateFormat.getDateTimeInstance().format(new Date()) + ": " + aMessage);
				buf.newLine();
				// Closing here flushes the line; the finally block covers the exception path.
				buf.close();
			}
			catch (IOException e)
			{
				// Any write failure turns file logging off for the rest of the process.
				mLogFileWriteFailure = true;
				DebugLog.e("DebugLog:appendToLogFile: Failed to write to the log file. Path:[" + FORMATED_LOG_FILE_PATH
						+ "]", e);
			}
			finally
			{
				Utilities.safeClose(buf);
			}
		}
	}

	/** Verbose logging of a message. Does nothing in this build. **/
	public static void v(final String message)
	{
	}

	/** Verbose logging of a JSON Object. Does nothing in this build. **/
	public static void v(final JSONObject message)
	{
	}

	/** Verbose logging of a JSON Array. Does nothing in this build. **/
	public static void v(final JSONArray message)
	{
	}

	/** Verbose logging of a message with a JSON Object. Does nothing in this build. **/
	public static void v(final String message, final JSONObject jsonO)
	{
	}

	/** Verbose logging of a message with a JSON Array. Does nothing in this build. **/
	public static void v(final String message, final JSONArray jsonO)
	{
	}

	/** Debug logging of a message. Does nothing in this build. **/
	public static void d(final String message)
	{
	}

	/** Debug logging of a JSON Object. Does nothing in this build. **/
	public static void d(final JSONObject message)
	{
	}

	/** Debug logging of a JSON Array. Does nothing in this build. **/
	public static void d(final JSONArray message)
	{
	}

	/** Debug logging of a message with a JSON Object. Does nothing in this build. **/
	public static void d(final String message, final JSONObject jsonO)
	{
	}

	/** Debug logging of a message with a JSON Array. Does nothing in this build. **/
	public static void d(final String message, final JSONArray jsonO)
	{
	}

	/** Info logging of a message. Does nothing in this build. **/
	public static void i(final String message)
	{
	}

	/** Info logging of a JSON Object. Does nothing in this build. **/
	public static void i(final JSONObject message)
	{
	}

	/** Info logging of a JSON Array. Does nothing in this build. **/
	public static void i(final JSONArray message)
	{
	}

	/** Info logging of a message with a JSON Object. Does nothing in this build. **/
	public static void i(final String message, final JSONObject jsonO)
	{
	}

	/** Info logging of a message with a JSON Array. Does nothing in this build. **/
	public static void i(final String message, final JSONArray jsonO)
	{
	}

	/** Warning logging of a message. Does nothing in this build. **/
	public static void w(final String message)
	{
	}

	/** Warning logging of a JSON Object. Does nothing in this build. **/
	public static void w(final JSONObject message)
	{
	}

	/** Warning logging of a JSON Array. Does nothing in this build. **/
	public static void w(final JSONArray message)
	{
	}

	/** Warning logging of a message with a JSON Object. Does nothing in this build. **/
	public static void w(final String message, final JSONObject jsonO)
	{
	}

	/** Warning logging of a message with a JSON Array. Does nothing in this build. **/
	public static void w(final String message, final JSONArray jsonO)
	{
	}

	/** Error logging of a message. Does nothing in this build. **/
	public static void e(final String message)
	{
	}

	/** Error logging of a caught throwable. Does nothing in this build. **/
	public static void e(final Throwable aError)
	{
	}

	/** Error logging of a message with a caught throwable. Does nothing in this build. **/
	public static void e(final String message, final Throwable aError)
	{
	}

	/** Error logging of a JSON Object. Does nothing in this build. **/
	public static void e(final JSONObject message)
	{
	}

	/** Error logging of a JSON Array. Does nothing in this build. **/
	public static void e(final JSONArray message)
	{
	}

	/** Error logging of a message with a JSON Object. Does nothing in this build. **/
	public static void e(final String message, final JSONObject jsonO)
	{
	}

	/** Error logging of a message with a JSON Array. Does nothing in this build. **/
	public static void e(final String message, final JSONArray jsonO)
	{
	}
}
