package com.selnenia.kace.k1mobile.event;

/**
 * Empty picker view hide event which indicates that our picker view holder
 * layout is ready to be hidden.
 */
public class HidePickerView
{
}
