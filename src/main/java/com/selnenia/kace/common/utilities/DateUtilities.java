/*
 * Converts date-time strings between the server's time zone and the device's, formats them for
 * display, and turns elapsed time into localized "ago" text. The server zone is read from the
 * current K1000 session's serverTimeZone. The methods pair up as mirrors:
 * parseDateTimeStringInServerTimeZone and getDateTimeStringInServerTimeZone share one pattern and
 * zone, and parseTimeString and getTimeStringInCurrentTimeZone share the "HH:mm Z" form.
 * getTimeInMillis feeds formatDeltaTimeSinceNow, which passes a start and a now in milliseconds to
 * formatDeltaTime.
 */
package com.selnenia.kace.common.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtilities {
    private DateUtilities() {
        // Throwing here keeps the class static-only, even if the constructor is reached by
        // reflection.
        throw new AssertionError();
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateToLocalTimezone(String deviceTime) {
        SessionInformation info = K1000.getSession().getSessionInfo();

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fmt.setTimeZone(TimeZone.getTimeZone(info.serverTimeZone));

        Date date;

        try {
            date = fmt.parse(deviceTime);
        } catch (ParseException e) {
            DebugLog.e("Utilities.formatDateToLocalTimezone", e);
            return deviceTime;
        }

        // A fresh formatter is needed because the first one is bound to the server zone.
        fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fmt.setTimeZone(TimeZone.getDefault());
        return fmt.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static Date parseDateString(String date) throws ParseException {
        // Uses the device's default locale and zone, so the result is local midnight of that day.
        SimpleDateFormat dateStringFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateStringFormat.parse(date);
    }

    public static Date parseDateTimeStringInServerTimeZone(String dateTimeString) throws ParseException {
        SimpleDateFormat dateTimeStringFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateTimeStringFormat.setTimeZone(TimeZone.getTimeZone(K1000.getSession().getSessionInfo().serverTimeZone));

        return dateTimeStringFormat.parse(dateTimeString);
    }

    /**
     * Expects text like "14:30 +0200". The result is a calendar in that offset's zone, holding
     * today's date there, the parsed hour and minute, and the seconds and milliseconds of the
     * current time.
     */
    public static Calendar parseTimeString(String time) throws ParseException {
        SimpleDateFormat timeStringFormat = new SimpleDateFormat("HH:mm Z", Locale.US);

        Date timeFromServer = timeStringFormat.parse(time);
        TimeZone timeZoneFromServer = parseTimeZoneStamp(time);
        Calendar serverTime = new GregorianCalendar(timeZoneFromServer);
        serverTime.setTime(timeFromServer);

        Calendar time2 = new GregorianCalendar(timeZoneFromServer);
        time2.set(Calendar.HOUR_OF_DAY, serverTime.get(Calendar.HOUR_OF_DAY));
        time2.set(Calendar.MINUTE, serverTime.get(Calendar.MINUTE));
        return time2;
    }

    public static String getTimeStringInCurrentTimeZone(Calendar time) {
        // This is the device-zone counterpart of parseTimeString: 14:30 +0200 prints as "12:30
        // +0000" on a GMT device.
        SimpleDateFormat timeStringFormat = new SimpleDateFormat("HH:mm Z", Locale.US);
        timeStringFormat.setTimeZone(TimeZone.getDefault());
        return timeStringFormat.format(time.getTime());
    }

    public static String getTimeZoneStamp(TimeZone timeZone) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("Z", Locale.US);
        utcFormat.setTimeZone(timeZone);
        // The offset is taken at the current instant, so a zone with daylight saving gives
        // different stamps across the year, such as "GMT+0100".
        return "GMT" + utcFormat.format(new Date());
    }

    public static TimeZone parseTimeZoneStamp(String timeZoneStamp) {
        // Takes the token after the first space and prefixes "GMT", so "14:30 +0200" becomes the
        // custom zone "GMT+0200". Input with no space throws ArrayIndexOutOfBoundsException.
        return TimeZone.getTimeZone("GMT" + timeZoneStamp.split(" ")[1]);
    }

    public static String getDateTimeStringInServerTimeZone(Date date) {
        SessionInformation info = K1000.getSession().getSessionInfo();

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone(info.serverTimeZone));

        return fmt.format(date);
    }

    public static String getDateString(Date date) {
        SimpleDateFormat dateStringFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateStringFmt.format(date);
    }

    /**
     * DateFormat.parse(String) need not consume the whole text, so when has_time is false any
     * trailing time is ignored.
     */
    public static String getDeviceFormattedDate(String sqlDate, boolean has_time) {
        DateFormat sqlformat;
        if (has_time) {
            sqlformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            sqlformat = new SimpleDateFormat("yyyy-MM-dd");
        }

        DateFormat sqltimeformat = new SimpleDateFormat(" HH:mm:ss");

        // Try to get the user preference from the settings
        String kace_format = Settings.System.getString(K1MobileApplication.getAppContext().getContentResolver(), Settings.System.DATE_FORMAT);

        DateFormat devicedate;

        // Honor the date_format setting. If it doesn't exist then fall back to the default
        // format
        if (kace_format != null && !kace_format.isEmpty()) {
            devicedate = new SimpleDateFormat(kace_format);
        } else {
            devicedate = android.text.format.DateFormat.getDateFormat(K1MobileApplication.getAppContext().getApplicationContext());
        }

        Date date;
        String result;
        try {
            // Date conversion
            date = sqlformat.parse(sqlDate);
            result = devicedate.format(date);
        } catch (Exception e) {
            // On any parse or format failure the input is returned as received.
            return sqlDate;
        }

        // Should we keep the time of the day?
        if (has_time) {
            try {
                // The leading space in the pattern separates the appended time from the date.
                result += sqltimeformat.format(date);
            } catch (Exception e) {
                // Keep the date only
            }
        }

        return result;
    }

    public static String getDeviceFormattedTimestamp(String sqlDate) {
        // Month abbreviations are parsed in the device's default locale.
        DateFormat sqlformat = new SimpleDateFormat("MMM dd yyyy HH:mm:ss");

        DateFormat sqltimeformat = new SimpleDateFormat(" HH:mm:ss");

        // Try to get the user preference from the settings
        String kace_format = Settings.System.getString(K1MobileApplication.getAppContext().getContentResolver(), Settings.System.DATE_FORMAT);

        DateFormat devicedate;

        // Honor the date_format setting. If it doesn't exist then fall back to the default
        // format
        if (kace_format != null && !kace_format.isEmpty()) {
            devicedate = new SimpleDateFormat(kace_format);
        } else {
            // Without the system setting this uses the long date form, unlike the short form in
            // getDeviceFormattedDate.
            devicedate = android.text.format.DateFormat.getLongDateFormat(K1MobileApplication.getAppContext().getApplicationContext());
        }

        Date date;
        String result;
        try {
            // Date conversion
            date = sqlformat.parse(sqlDate);
            result = devicedate.format(date);
        } catch (Exception e) {
            return sqlDate;
        }

        // Keep the time of the day
        try {
            result += sqltimeformat.format(date);
        } catch (Exception e) {
            // Keep the date only
        }
        return result;
    }

    /**
     * Formats the server time in the device zone and then parses it back in that same zone, which
     * gives the real instant. Unparsable text or a null string returns 0, and formatDeltaTime
     * shows 0 as "---".
     */
    public static Long getTimeInMillis(String dateName) {

        Long milliseconds = 0L;

        try {
            String formattedDate = DateUtilities.formatDateToLocalTimezone(dateName);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = dateFormat.parse(formattedDate);
            milliseconds = date.getTime();
        } catch (ParseException | NullPointerException e) {
            DebugLog.e("Utilities.getTimeInMillis", e);
        }
        return milliseconds;
    }


    public static String formatDeltaTimeSinceNow(Context context, String since) {

        // Get time now
        Calendar cal = Calendar.getInstance();
        Long now = cal.getTimeInMillis();
        return formatDeltaTime(context, getTimeInMillis(since), now);
    }

    public static String formatDeltaTimeSinceNow(Context context, Long since) {

        // Get time now
        Calendar cal = Calendar.getInstance();
        Long now = cal.getTimeInMillis();
        // since counts seconds before now. For example, 90 puts the start 90,000 ms back, which
        // selects one_minute_ago.
        return formatDeltaTime(context, now - (since * 1000), now);
    }

    /**
     * Picks the largest non-zero unit of the gap. For 7,384,000 ms: 7384 s gives 0 days, 4
     * seconds, 123 total minutes (so 3 minutes) and 2 hours, which produces x_hours_ago with 2.
     */
    public static String formatDeltaTime(Context context, Long start, Long now) {

        String text_date = "---";

        // A zero start or now, or a start after now, means the time is unknown, so the result
        // stays "---".
        if (start != 0 && now != 0 && now >= start) {
            Long totalSeconds = (now - start) / 1000;
            final Long days = totalSeconds / 86400;
            Long seconds = totalSeconds % 60;
            Long totalMinutes = (totalSeconds - seconds) / 60;
            Long minutes = totalMinutes % 60;
            Long hours = (totalMinutes - minutes) / 60;
            hours = hours % 24;

            if (days > 12775) {
                return text_date;
            }

            if (days == 1) {
                text_date = context.getString(R.string.one_day_ago);
            } else if (days != 0) {
                // Locale.US keeps the number format fixed whatever the device locale is.
                text_date = String.format(Locale.US, context.getString(R.string.x_days_ago), days);
            } else {
                if (hours == 1) {
                    text_date = context.getString(R.string.one_hour_ago);
                } else if (hours != 0) {
                    text_date = String.format(Locale.US, context.getString(R.string.x_hours_ago), hours);
                } else {
                    if (minutes == 1) {
                        text_date = context.getString(R.string.one_minute_ago);
                    } else if (minutes != 0) {
                        text_date = String.format(Locale.US, context.getString(R.string.x_minutes_ago), minutes);
                    } else {
                        // Under one minute the seconds are shown, including 0 when start equals
                        // now.
                        text_date = String.format(Locale.US, context.getString(R.string.x_seconds_ago), seconds);
                    }
                }
            }
        }

        return text_date;
    }


}
