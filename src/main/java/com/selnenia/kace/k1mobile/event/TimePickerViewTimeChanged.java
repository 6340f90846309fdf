package com.selnenia.kace.k1mobile.event;

import com.selnenia.kace.k1mobile.domain.Time;

/**
 * Time picker view event carrying the newly chosen time.
 */
public class TimePickerViewTimeChanged
{
	/**
	 * May be null if the sender passed null; receivers check before use.
	 */
	private Time mTime;

	public TimePickerViewTimeChanged(Time time)
	{
		mTime = time;
	}

	public Time getTime()
	{
		return mTime;
	}

	public void setTime(Time time)
	{
		mTime = time;
	}
}
