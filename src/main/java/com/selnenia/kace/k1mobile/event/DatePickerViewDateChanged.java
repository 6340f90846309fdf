package com.selnenia.kace.k1mobile.event;

/**
 * Date picker view event carrying the newly chosen date; the month counts from 0, as in Calendar.
 */
public class DatePickerViewDateChanged
{
	public final int year;
	/**
	 * 0 is January and 11 is December, so add 1 before showing the month as a number.
	 */
	public final int monthOfYear;
	public final int dayOfMonth;

	public DatePickerViewDateChanged(int year, int monthOfYear, int dayOfMonth)
	{
		this.year = year;
		this.monthOfYear = monthOfYear;
		this.dayOfMonth = dayOfMonth;
	}
}
