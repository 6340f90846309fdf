/*
 * Serializable, cloneable hour-and-minute value built from the current clock, a server date-time
 * string, or two explicit ints. Setters and the int constructor store values unchecked, and
 * isValid reports whether they form a 24-hour time. toString and fromString both go through one
 * shared HH:mm formatter, and equals and hashCode compare both fields.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.utilities.DateUtilities;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time Class to represent time
 */
public class Time implements Serializable, Cloneable
{
	/**
	 * Serialization identifier for the Time class.
	 */
	private static final long serialVersionUID = 1L;

	private static final SimpleDateFormat mTimeFormatter = new SimpleDateFormat("HH:mm");

	private int mHourOfDay;
	private int mMinute;

	public Time()
	{
		init(Calendar.getInstance());
	}

	public Time(String serverDateTimeString)
	{
		/// TODO: this needs better error checking
		Calendar calendar = Calendar.getInstance();
		// A null or unparseable string leaves the calendar at the current moment, so the result is
		// the present hour and minute.
		if (serverDateTimeString != null)
		{
			try
			{
				calendar.setTime(DateUtilities.parseDateTimeStringInServerTimeZone(serverDateTimeString));
			}
			catch (ParseException e)
			{}
		}

		init(calendar);
	}

	private void init(Calendar calendar)
	{
		mHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
	}

	public Time(int hourOfDay, int minute)
	{
		mHourOfDay = hourOfDay;
		mMinute = minute;
	}

	public int getHourOfDay()
	{
		return mHourOfDay;
	}

	public void setHourOfDay(int hourOfDay)
	{
		mHourOfDay = hourOfDay;
	}

	public int getMinute()
	{
		return mMinute;
	}

	public void setMinute(int minute)
	{
		mMinute = minute;
	}

	public boolean isValid()
	{
		// Example: 23:59 passes, while 24:00 and 12:60 fail.
		return 0 <= mHourOfDay && mHourOfDay < 24 && 0 <= mMinute && mMinute < 60;
	}

	@Override
	public String toString()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, mHourOfDay);
		calendar.set(Calendar.MINUTE, mMinute);
		// Only hour and minute are set on today's calendar, so 9 and 5 format as "09:05"; the
		// default lenient Calendar rolls 25 over to "01:00".
		return mTimeFormatter.format(calendar.getTime());
	}

	public static Time fromString(String timeString) throws ParseException
	{
		Date date = mTimeFormatter.parse(timeString);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return new Time(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	@Override
	public int hashCode()
	{
		// Example: 9:05 gives (17*31+9)*31+5 = 16621.
		int result = 17;
		result = 31 * result + mHourOfDay;
		result = 31 * result + mMinute;
		return result;
	}

	@Override
	public Object clone()
	{
		Time newOne = null;
		try
		{
			newOne = (Time) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new Error((e.getMessage() != null) ? e.getMessage() : "CloneNotSupportedException");
		}
		newOne.mMinute = mMinute;
		newOne.mHourOfDay = mHourOfDay;
		return newOne;
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean retval = true;

		if (this != obj)
		{
			retval = false;
			// Comparing classes instead of using instanceof means a subclass instance never equals
			// a plain Time.
			if (obj != null && obj.getClass() == getClass())
			{
				Time otherTime = (Time) obj;
				if (mMinute == otherTime.mMinute && mHourOfDay == otherTime.mHourOfDay)
				{
					retval = true;
				}
			}
		}

		return retval;
	}
}
