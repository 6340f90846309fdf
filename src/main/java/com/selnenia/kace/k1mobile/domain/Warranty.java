package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.Entity;
import com.selnenia.kace.common.utilities.DateUtilities;

import java.io.Serializable;

/**
 * One warranty entry of a Dell machine's service info. Warranties carry no server id; id and
 * number are the entry's position in the list, starting at 1.
 */
public class Warranty extends Entity implements Serializable
{
    /**  Serial version UID **/
    private static final long serialVersionUID = 1L;

    public String number;
    /**
     * Dates are kept as the server's text, and are formatted only when displayed.
     */
    public String startDate;
    public String endDate;
    public String itemNumber;
    public String serviceLevelCode;
    public String serviceLevelGroup;
    public String serviceProvider;
    public String serviceLevelDescription;
    /**
     * Held as text, as received; it is never parsed as a number here.
     */
    public String daysLeft;

    /** The start date in the device's date format; text that is not a date is shown as it is. */
    public String startDateFormatted()
    {
        return DateUtilities.getDeviceFormattedDate(startDate, false);
    }

    /**
     * Formats the end date in the same way as startDateFormatted.
     */
    public String endDateFormatted()
    {
        return DateUtilities.getDeviceFormattedDate(endDate, false);
    }
}
