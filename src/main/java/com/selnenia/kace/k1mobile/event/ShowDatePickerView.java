package com.selnenia.kace.k1mobile.event;

import com.selnenia.kace.common.event.ViewAttributes;

import java.util.Date;

/**
 * Event for showing the date picker view.
 */
public class ShowDatePickerView
{
	private ViewAttributes mViewAttributes;
	private Date mInitialDate;

	/**
	 * The initial date is left null here as well, so the picker has no preset date.
	 */
	public ShowDatePickerView()
	{
		// no view attributes (e.g. intended just for showing picker view holders)
		mViewAttributes = null;
	}

	public ShowDatePickerView(ViewAttributes viewAttributes)
	{
		mViewAttributes = viewAttributes;
	}

	public ViewAttributes getViewAttributes()
	{
		return mViewAttributes;
	}

	public void setViewAttributes(ViewAttributes viewAttributes)
	{
		mViewAttributes = viewAttributes;
	}

	/**
	 * Null unless setInitialDate was called, whichever constructor was used.
	 */
	public Date getInitialDate()
	{
		return mInitialDate;
	}

	public void setInitialDate(Date initialDate)
	{
		mInitialDate = initialDate;
	}
}
