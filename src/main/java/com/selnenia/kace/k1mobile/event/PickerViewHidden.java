package com.selnenia.kace.k1mobile.event;

/**
 * Empty picker view hidden event which indicates that the picker view holder
 * is now hidden.
 */
public class PickerViewHidden
{
}
