/*
 * Static helpers for splitting, joining and JSON-converting string lists, checking URLs and email
 * addresses, copying streams into cache files, reporting memory and storage in megabytes,
 * formatting uptime text and deciding version-dependent behaviour. The class holds no state of its
 * own. Most methods read the application context from K1MobileApplication.getAppContext(), and the
 * version helpers also read the current K1000 session and Preferences. Several methods are built
 * from others: isValidEmailAddressList splits with createArrayListRegex, drops blanks with
 * removeEmptyStrings and tests each part with isValidEmailAddress. The JSON string converters
 * chain toList or toJSONArray with the list join and split helpers, and the file helpers route
 * every close through safeClose.
 */
package com.selnenia.kace.common.utilities;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.Patterns;
import android.util.SparseBooleanArray;
import android.webkit.URLUtil;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.task.TaskControl;
import com.selnenia.kace.common.ui.VersionDependent;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.network.k1000.K1000;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.selnenia.kace.k1mobile.preferences.ServerVersion;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class Utilities {
    /**
     * Package name used both to find the app's launch intent and to build its market details URI
     * in launchQRL_App.
     */
    public static final String QRCODE_PACKAGE_NAME = "com.selnenia.qrcode";
    /**
     * Divisor 1024 * 1024 = 1,048,576 that turns byte counts into megabytes; integer division
     * truncates, so 1,500,000 bytes gives 1.
     */
    public static final Long BYTES_TO_MEGABYTES = 1024L * 1024L;

    private Utilities() {
        // The throw also blocks construction through reflection, because the constructor body
        // still runs.
        throw new AssertionError(); // This class cannot be instantiated.
    }

    public static List<String> createArrayListRegex(String string) {
        String rx;
        rx = "\\s*[,;:|]+\\s*";
        return new ArrayList<>(Arrays.asList(string.split(rx)));
    }

    /**
     * Returns a new list of trimmed, non-empty strings and skips nulls, so [" a ", null, "  ",
     * "b"] gives [a, b]; the input list is left unchanged.
     */
    public static List<String> removeEmptyStrings(List<String> strings) {
        List<String> trimmedStrings = new ArrayList<>();
        for (String string : strings) {
            if (string != null) {
                string = string.trim();
                if (!string.isEmpty())
                    trimmedStrings.add(string);
            }
        }
        return trimmedStrings;
    }

    public static List<String> createArrayListSeparatedByNewline(String string) {
        return createArrayList(string, "\n");
    }

    /**
     * The separator is passed to String.split, so it is a regular expression and characters such
     * as '|' or '.' must be escaped. Empty pieces are dropped but not trimmed, and null input
     * gives an empty list: "a,,b," with "," gives [a, b].
     */
    public static List<String> createArrayList(String string, String separator) {
        List<String> lines = new ArrayList<>();

        if (string == null)
            return lines;

        String[] strings = string.split(separator);
        for (String s : strings) {
            if (s.length() > 0)
                lines.add(s);
        }

        return lines;
    }

    /**
     * Puts the delimiter only between elements, counting appended items against the size so none
     * follows the last one: [a, b, c] with ", " gives "a, b, c". Null or empty lists give "", and
     * a null element is appended as the text "null" by StringBuilder.
     */
    public static String createCharacterDelimitedStringFromList(List<String> list, String delimiter) {
        StringBuilder sb = new StringBuilder();
        if (list == null)
            return sb.toString();
        int count = 0;
        int size = list.size();
        for (String s : list) {
            sb.append(s);
            if (++count != size)
                sb.append(delimiter);
        }
        return sb.toString();
    }

    /**
     * Null gives false, but the empty string gives true because the loop never runs.
     */
    public static boolean isAllWhitespace(String s) {
        if (s == null)
            return false;
        int length = s.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(s.charAt(i)))
                return false;
        }
        return true;
    }

    private static boolean isCancelled(TaskControl taskControl) {
        return (taskControl != null) && taskControl.getIsCancelled();
    }

    /**
     * Always targets the app cache directory with the prefix readFile requires, so this call
     * passes both of its checks.
     */
    public static File readKmobileFile(String suffix, InputStream inputStream, TaskControl taskControl) {
        return readFile(K1MobileApplication.getAppContext().getCacheDir(), "KMobile", suffix, inputStream, taskControl);
    }

    /**
     * Returns null without reading unless the directory is the app cache dir and the prefix equals
     * "KMobile" in any letter case; those early returns do not close inputStream. Otherwise it
     * copies the stream into a new temp file in 1024-byte chunks and checks for cancellation
     * before each write.
     */
    public static File readFile(File directory, String prefix, String suffix, InputStream inputStream, TaskControl taskControl) {
        File outputFile = null;
        if (directory == null || !directory.equals(K1MobileApplication.getAppContext().getCacheDir()))
            return outputFile;
        if (prefix == null || !prefix.equalsIgnoreCase("KMobile"))
            return outputFile;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(inputStream);
            outputFile = File.createTempFile(prefix, suffix, directory);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            byte[] buffer = new byte[1024];
            int read = bufferedInputStream.read(buffer);
            // A null taskControl never cancels, so the copy then runs to end of stream.
            while (!isCancelled(taskControl) && read != -1) {
                bufferedOutputStream.write(buffer, 0, read);
                read = bufferedInputStream.read(buffer);
            }
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            bufferedInputStream.close();
        } catch (Exception e) {
            DebugLog.e("Utilities.readFile", e);
            if ((outputFile != null) && (outputFile.exists()))
                outputFile.delete();
            outputFile = null;
        } finally {
            // Closing again in finally covers the exception path; the streams already closed in
            // the try get a second close here.
            safeClose(inputStream);
            safeClose(bufferedOutputStream);
            safeClose(bufferedInputStream);
        }

        // Cancellation is checked again after the copy, so a task cancelled even after the last
        // chunk still loses its file and gets null.
        if (isCancelled(taskControl)) {
            if ((outputFile != null) && (outputFile.exists()))
                outputFile.delete();
            outputFile = null;
        }

        return outputFile;
    }

    /**
     * Returns true only when the whole source was copied and both streams closed without an
     * exception; every error is swallowed and reported only as false. An existing destination is
     * truncated and overwritten by FileOutputStream.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        boolean result = false;
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(srcFile));
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] buffer = new byte[1024];
            int read = inputStream.read(buffer);
            while (read != -1) {
                outputStream.write(buffer, 0, read);
                read = inputStream.read(buffer);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            result = true;
        } catch (Exception ignored) {
        } finally {
            safeClose(outputStream);
            safeClose(inputStream);
        }
        return result;
    }

    /**
     * Null is ignored and an IOException is logged instead of thrown, so it can be called in
     * finally blocks; runtime exceptions still propagate.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                DebugLog.e("error closing Utilities.safeClose", e);
            }
        }
    }

    public static void deleteFile(String filename) {
        File file = new File(filename);
        // The boolean result is ignored, so a missing or undeletable file fails silently.
        file.delete();
    }

    public static File shareFileAs(String sourceFileName, String destinationFileName){
        return shareFileAs(sourceFileName, destinationFileName,null);
    }

    /**
     * Uses the named external files subdirectory when one is given and the platform returns a
     * directory for it. Otherwise it falls back to the external cache dir. The copy keeps the
     * destination name, and the method returns null if copyFile fails.
     */
    public static File shareFileAs(String sourceFileName, String destinationFileName, String subdirectory){
        File externalSubdir = null;

        if(subdirectory!=null && !subdirectory.isEmpty()){
            externalSubdir = K1MobileApplication.getAppContext().getExternalFilesDir(subdirectory);
        }

        if(externalSubdir==null){
            externalSubdir = K1MobileApplication.getAppContext().getExternalCacheDir();
        }

        File sourceFile = new File(sourceFileName);
        File destinationFile = new File(externalSubdir, destinationFileName);

        if (copyFile(sourceFile, destinationFile))
            return destinationFile;
        return null;
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot or the only dot is the first
     * character. Traces: "a.txt" gives pos 1, then 2, so "txt"; ".bashrc" gives ""; "a." gives "".
     * A null name throws.
     */
    public static String getFileExtension(String name) {
        String extension = "";
        int pos = name.lastIndexOf('.');
        if (pos > 0 && name.length() >= ++pos)
            extension = name.substring(pos);
        return extension;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) K1MobileApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi;
    }

    /**
     * totalMem only exists from API 16, and the annotation only silences lint, so calling this on
     * older devices fails at runtime.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Long getTotalMemory() {
        ActivityManager.MemoryInfo mi = getMemoryInfo();
        return mi.totalMem / BYTES_TO_MEGABYTES;
    }

    public static Long getFreeMemory() {
        ActivityManager.MemoryInfo mi = getMemoryInfo();
        return mi.availMem / BYTES_TO_MEGABYTES;
    }

    /**
     * API 18 added the long getters; older devices use the int getters, which are widened to long
     * before any multiplication.
     */
    @TargetApi(18)
    private static long getBlockSize(StatFs statFs) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getBlockSizeLong() : (long) statFs.getBlockSize();
    }

    @TargetApi(18)
    private static long getBlockCount(StatFs statFs) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getBlockCountLong() : (long) statFs.getBlockCount();
    }

    @TargetApi(18)
    private static long getAvailableBlocks(StatFs statFs) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getAvailableBlocksLong() : (long) statFs.getAvailableBlocks();
    }

    /**
     * Measures the partition holding the system root directory, not app data. Multiplying in long
     * avoids int overflow: 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which gives 3906
     * MB after truncation.
     */
    public static Long getDiskSize() {
        StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        return getBlockCount(statFs) * getBlockSize(statFs) / BYTES_TO_MEGABYTES;
    }

    public static Long getFreeDiskSpace() {
        StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        return getAvailableBlocks(statFs) * getBlockSize(statFs) / BYTES_TO_MEGABYTES;
    }

    /**
     * Same block arithmetic as getDiskSize, but on the primary external storage directory.
     */
    public static Long getExternalStorageSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return getBlockCount(statFs) * getBlockSize(statFs) / BYTES_TO_MEGABYTES;
    }

    public static Long getFreeExternalStorageSpace() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return getAvailableBlocks(statFs) * getBlockSize(statFs) / BYTES_TO_MEGABYTES;
    }

    /**
     * Finds the first "days,hours:minutes" group anywhere in the text. Input such as "2,0:07"
     * becomes the day string, a separator and the minute string, and zero parts are left out.
     * Separators go only between parts that are shown. Text with no match comes back unchanged,
     * and all-zero values give "". Digit runs past int range make parseInt throw
     * NumberFormatException.
     */
    public static String formatUptimeString(String uptimeString) {
        String regex = "([0-9]+),([0-9]+):([0-9]+)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(uptimeString);
        if (m.find()) {
            Context c = K1MobileApplication.getAppContext();

            StringBuilder formatted = new StringBuilder();

            int days = Integer.parseInt(m.group(1));
            int hours = Integer.parseInt(m.group(2));
            int minutes = Integer.parseInt(m.group(3));

            // an implausibly large day count is shown as unbounded uptime
            if (days > 13000)
                return c.getString(R.string.unbounded_uptime);

            if (days == 1)
                formatted.append(c.getString(R.string.one_day));
            else if (days != 0)
                formatted.append(String.format(c.getString(R.string.x_days), days));

            if (days > 0 && hours > 0)
                formatted.append(c.getString(R.string.uptime_section_sep));

            if (hours == 1)
                formatted.append(c.getString(R.string.one_hour));
            else if (hours != 0)
                formatted.append(String.format(c.getString(R.string.x_hours), hours));

            if ((days > 0 || hours > 0) && minutes > 0)
                formatted.append(c.getString(R.string.uptime_section_sep));

            if (minutes == 1)
                formatted.append(c.getString(R.string.one_minute));
            else if (minutes != 0)
                formatted.append(String.format(c.getString(R.string.x_minutes), minutes));

            return formatted.toString();
        }
        return uptimeString;
    }

    /**
     * Checks only for an http or https scheme prefix through URLUtil, not whether the rest of the
     * URL is well formed; null and empty give false.
     */
    public static boolean isValidUrl(String url) {
        if (url == null || url.isEmpty())
            return false;

        return (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url));
    }

    /**
     * Requires the whole string to match Patterns.WEB_URL, which is stricter than isValidUrl's
     * prefix test.
     */
    public static boolean isValidWebUrl(String url) {
        if (url == null || url.isEmpty())
            return false;

        return Patterns.WEB_URL.matcher(url).matches();
    }

    public static boolean isValidDomainMain(String domain) {
        if (domain == null || domain.isEmpty())
            return false;

        return Patterns.DOMAIN_NAME.matcher(domain).matches();
    }

    public static boolean isValidEmailAddress(String email) {
        if (email == null || email.isEmpty())
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidEmailAddressList(String emailList) {
        boolean valid = true;
        List<String> emailAddresses = Utilities.createArrayListRegex(emailList);
        emailAddresses = Utilities.removeEmptyStrings(emailAddresses);
        for (String emailAddress : emailAddresses) {
            valid = isValidEmailAddress(emailAddress);
            if (!valid)
                break;
        }
        return valid;
    }

    /**
     * Null input gives null, not an empty array, so callers must check the result.
     */
    public static CharSequence[] toCharSequenceArray(List<String> strings) {
        CharSequence[] entries = null;
        if (strings != null) {
            entries = new CharSequence[strings.size()];
            int i = 0;
            for (String s : strings)
                entries[i++] = s;

        }
        return entries;
    }

    /**
     * Builds one flag per entry, in entry order, that is true when selected contains that entry:
     * entries [A, B, C] with selected [C] give [false, false, true]. Null entries give null, and
     * null selected gives all false.
     */
    public static boolean[] mapSelectedToBooleanArray(List<String> entries, List<String> selected) {
        boolean[] entryValues = null;
        if (entries != null) {
            entryValues = new boolean[entries.size()];
            int i = 0;
            for (String entry : entries) {
                entryValues[i++] = (selected != null) && selected.contains(entry);
            }
        }
        return entryValues;
    }

    /**
     * Each element is read with getString and trimmed; null input gives an empty list, and
     * getString's JSONException is passed on to the caller.
     */
    public static List<String> toList(JSONArray jsonArray) throws JSONException {
        List<String> strings = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                String s = jsonArray.getString(i);
                s = s.trim();
                strings.add(s);
            }
        }
        return strings;
    }

    public static JSONArray toJSONArray(List<String> strings) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (strings != null) {
            for (String s : strings) {
                jsonArray.put(s);
            }
        }
        return jsonArray;
    }

    /**
     * Parses, trims and joins, so ["a", " b "] with ", " gives "a, b". Null arguments or
     * unparseable JSON give "".
     */
    public static String fromJSONArrayStringToCharacterDelimitedString(String jsonArrayString, String characterDelimiter) {
        if (jsonArrayString == null || characterDelimiter == null)
            return "";
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            List<String> strings = Utilities.toList(jsonArray);
            String result = Utilities.createCharacterDelimitedStringFromList(strings, characterDelimiter);
            return result;
        } catch (JSONException e) {
            DebugLog.e("error converting to json in fromJSONArrayStringToCharacterDelimitedString", e);
            return "";
        }
    }

    /**
     * True only for the exact text [""]. "[]", other spacing or several blank elements give false,
     * and null throws.
     */
    public static boolean isJSONArrayStringEmpty(String jsonArrayString) {
        if (jsonArrayString.equals("[\"\"]"))
            return true;
        return false;
    }

    /**
     * Splits with createArrayList, so empty pieces are dropped and the delimiter is a regex:
     * "a,b,,c" with "," gives ["a","b","c"]. Null arguments or a conversion error give "".
     */
    public static String fromCharacterDelimitedStringToJSONArrayString(String string, String characterDelimiter) {
        if (string == null || characterDelimiter == null)
            return "";
        try {
            List<String> stringList = Utilities.createArrayList(string, characterDelimiter);
            return Utilities.fromArrayListToJSONArrayString(stringList);
        } catch (Exception e) {
            DebugLog.e("error converting in fromCharacterDelimitedStringToJSONArrayString", e);
            return "";
        }
    }

    public static String fromArrayListToJSONArrayString(List<String> arrayList) {
        if (arrayList == null)
            return "";
        try {
            JSONArray jsonArray = toJSONArray(arrayList);
            String result = jsonArray.toString();
            return result;
        } catch (Exception e) {
            DebugLog.e("error converting in fromArrayListToJSONArrayString", e);
            return "";
        }
    }

    /**
     * Scans the task names from VersionDependent.getRunningTasks for one containing the crash
     * report dialog class name.
     */
    public static boolean IsCrashDialogActive() {
        boolean active = false;
        ActivityManager am = (ActivityManager) K1MobileApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<String> runningTaskNames = VersionDependent.getRunningTasks(am);
        for (String runningTaskName : runningTaskNames) {
            if (runningTaskName.contains("org.acra.CrashReportDialog")) {
                active = true;
                break;
            }
        }
        return active;
    }

    public static String getVersionDependentString(int oldId, int newId, int limit) {
        return K1MobileApplication.getAppContext().getString(getVersionDependentResource(oldId, newId, limit));
    }

    /**
     * With no session the newer resource wins. Otherwise newId is chosen only when the session's
     * REST API version reaches limit: limit 9 with version 8 gives oldId.
     */
    public static int getVersionDependentResource(int oldId, int newId, int limit) {
        K1000.Session s = K1000.getSession();
        return (s == null) || (s.getSessionInfo().restApiVersion >= limit) ? newId : oldId;
    }

    /**
     * A server seen for the first time, or reporting a higher REST API version than stored, has
     * that version saved. It also raises the flag when the version is above 8. If the version did
     * not rise, the flag is raised when this package is not the upgrade app and the stored
     * transitionWarningShown value differs from the upgrade app id. Setting the flag needs an
     * active K1000 session.
     */
    public static void checkForNewerApplication(String serverAddress, int restApiVersion) {
        Preferences preferences = Preferences.getInstance();
        ServerVersion serverVersion = preferences.findServerVersion(serverAddress);
        Context c = K1MobileApplication.getAppContext();
        String upgradeApp = K1MobileApplication.getUpgradeApplicationID();
        if ((serverVersion == null) || (restApiVersion > serverVersion.getRestApiVersion())) {
            if (restApiVersion > 8)
                K1000.getSession().getSessionInfo().checkForNewerApplication = true;
            preferences.addServerVersion(serverAddress, restApiVersion);
        } else {
            if (!upgradeApp.equals(c.getPackageName()) &&
                !preferences.getStringValue("transitionWarningShown", "com.selnenia.kace.k1mobile").equals(upgradeApp)) {
                K1000.getSession().getSessionInfo().checkForNewerApplication = true;
            }
        }
    }

    public static SparseBooleanArray createSparseBooleanArray(List<Integer> keys, List<Boolean> values, int count) {
        // A zero count gets a starting capacity of 30; count must not exceed either list's size.
        // For each index, keys[i] maps to values[i], a repeated key keeps its last value, and a
        // null Boolean would throw on unboxing.
        SparseBooleanArray result = new SparseBooleanArray(count == 0 ? 30 : count);
        if (keys != null && values != null) {
            for (int i = 0; i < count; i++) {
                result.put(keys.get(i), values.get(i));
            }
        }
        return result;
    }

    /**
     * A missing resource gives "". Lines are read with the default charset and re-joined with
     * '\n', so any line endings become '\n' and the text always ends with one. An IOException
     * while reading returns whatever was read before it.
     */
    public static String stringFromRawResource(Context context, int rawResourceID) {
        StringBuilder body = new StringBuilder();
        InputStream inputStream = null;

        try {
            inputStream = context.getResources().openRawResource(rawResourceID);
        } catch (Resources.NotFoundException e) {
            return "";
        }

        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        try {
            String nextLine = bufferedReader.readLine();
            while (nextLine != null) {
                body.append(nextLine);
                body.append('\n');
                nextLine = bufferedReader.readLine();
            }
        } catch (IOException e) {
        } finally {
            safeClose(bufferedReader);
            safeClose(inputStreamReader);
            safeClose(inputStream);
        }
        return body.toString();
    }

    /**
     * The placeholder string is returned only if the package manager cannot find this app's own
     * package.
     */
    public static String getApplicationVersion() {
        Context c = K1MobileApplication.getAppContext();
        String versionName = "SHOULD_NEVER_HAPPEN";
        try {
            versionName = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionName;
    }

    /**
     * Launches the app if its package has a launch intent; if not, it opens the store page for it.
     */
    public static void launchQRL_App(Context context) {
        // Search the QRL application
        PackageManager packageManager = context.getPackageManager();
        Intent mainAppIntent = packageManager.getLaunchIntentForPackage(QRCODE_PACKAGE_NAME);

        // QRL application exists. Launch it
        if (mainAppIntent != null) {
            mainAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(mainAppIntent);
        }
        // QRL application not found. Open its market page instead
        else {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets this start from a non-Activity context.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=" + QRCODE_PACKAGE_NAME));
            // Without a resolving activity, startActivity would throw ActivityNotFoundException,
            // so the method logs and returns instead.
            if (marketIntent.resolveActivity(packageManager) == null) {
                DebugLog.e("No activity available to perform this action");
                return;
            }
            context.startActivity(marketIntent);
        }
    }

    public static boolean isDebuggable() {
        K1MobileApplication.getAppContext().getApplicationInfo();
        return false;
    }

    /**
     * Errors while loading or initialising the Debug class are swallowed and reported as no
     * debugger attached.
     */
    public static boolean isDebugging() {
        boolean ret = false;
        try {
            ret = Debug.isDebuggerConnected();
        } catch (ExceptionInInitializerError ignored) {
        } catch (NoClassDefFoundError ignored) {
        }
        return ret;
    }

    public static boolean isEmulating() {
        // Emulator system images report build fingerprints that begin with "generic"; this test
        // does not detect other emulators.
        return Build.FINGERPRINT.startsWith("generic");
    }

    /**
     * @param i a positive integer
     * @return the smallest power of two not less than i, the highest value is 0x80000000
     */
    public static int upper_power_of_two(int i) {
        // Decrementing first keeps exact powers unchanged: 64 becomes 63, the smear keeps 63 and
        // the increment gives 64 again.
        i--;
        // The five shifts copy the highest set bit into every lower bit: 37 - 1 = 36 (100100b)
        // becomes 63 (111111b), and the increment gives 64. Input 0 becomes -1, stays all ones and
        // returns 0, while inputs above 2^30 wrap to 0x80000000.
        i |= i >> 0x01;
        i |= i >> 0x02;
        i |= i >> 0x04;
        i |= i >> 0x08;
        i |= i >> 0x10;
        i++;
        return i;
    }
}
