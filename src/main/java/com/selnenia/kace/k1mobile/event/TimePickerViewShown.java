package com.selnenia.kace.k1mobile.event;

/**
 * Empty time picker view shown event which indicates that the time picker view is now shown.
 */
public class TimePickerViewShown
{
}
