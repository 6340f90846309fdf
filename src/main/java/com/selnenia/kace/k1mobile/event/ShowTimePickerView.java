/*
 * Event requesting the time picker view, optionally carrying view attributes and an initial time.
 * Either may be null and can be replaced through the setters.
 */
package com.selnenia.kace.k1mobile.event;

import com.selnenia.kace.common.event.ViewAttributes;
import com.selnenia.kace.k1mobile.domain.Time;

/**
 * Event for showing TimePickerView.
 */
public class ShowTimePickerView
{
	private ViewAttributes mViewAttributes;
	private Time mInitialTime;

	/**
	 * The initial time is also left null, as in the one-argument constructor, so both getters
	 * return null.
	 */
	public ShowTimePickerView()
	{
		// no view attributes (e.g. intended just for showing picker view holders)
		mViewAttributes = null;
	}

	public ShowTimePickerView(ViewAttributes viewAttributes)
	{
		mViewAttributes = viewAttributes;
		mInitialTime = null;
	}

	public ShowTimePickerView(ViewAttributes viewAttributes, Time initialTime)
	{
		mViewAttributes = viewAttributes;
		mInitialTime = initialTime;
	}

	public ViewAttributes getViewAttributes()
	{
		return mViewAttributes;
	}

	public void setViewAttributes(ViewAttributes viewAttributes)
	{
		mViewAttributes = viewAttributes;
	}

	public Time getInitialTime()
	{
		return mInitialTime;
	}

	public void setInitialTime(Time initialTime)
	{
		mInitialTime = initialTime;
	}
}
