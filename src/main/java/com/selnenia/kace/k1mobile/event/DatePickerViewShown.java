package com.selnenia.kace.k1mobile.event;

/**
 * Empty DatePicker event signifying the date picker view is now shown.
 */
public class DatePickerViewShown
{
}
