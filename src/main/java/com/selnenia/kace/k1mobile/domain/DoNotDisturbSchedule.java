package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.utilities.DateUtilities;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The do-not-disturb schedule the notification server keeps for one device token: notifications
 * are blocked always, or from one time of day to another on the listed days ("Mon", "Tue", ...).
 */
public class DoNotDisturbSchedule implements Serializable
{
    /**  Serial version UID **/
    private static final long serialVersionUID = 1L;

    /**
     * The setters store the given Calendar and List objects, and the getters return those same
     * objects.
     */
    private String mToken;
    private boolean mAlways;
    private Calendar mFrom;
    private Calendar mTo;
    private List<String> mDaysOfWeek;

    public String getToken()
    {
        return mToken;
    }

    public void setToken(String token)
    {
        mToken = token;
    }

    public boolean isAlways()
    {
        return mAlways;
    }

    public void setAlways(boolean always)
    {
        mAlways = always;
    }

    public Calendar getFrom()
    {
        return mFrom;
    }

    public void setFrom(Calendar from)
    {
        mFrom = from;
    }

    public Calendar getTo()
    {
        return mTo;
    }

    public void setTo(Calendar to)
    {
        mTo = to;
    }

    public List<String> getDaysOfWeek()
    {
        return mDaysOfWeek;
    }

    public void setDaysOfWeek(List<String> daysOfWeek)
    {
        mDaysOfWeek = daysOfWeek;
    }

    /** The device's time zone as a stamp such as "GMT+0100", in which from and to are sent. */
    public String getTimezone()
    {
        // Read from the device each time rather than stored, so it follows a time-zone change and
        // is never part of the serialized state.
        return DateUtilities.getTimeZoneStamp(TimeZone.getDefault());
    }
}
