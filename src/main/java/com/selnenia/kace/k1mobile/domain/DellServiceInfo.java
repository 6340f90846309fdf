package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.utilities.DateUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Dell service info of a machine's hardware: service tag, shipping data and warranties.
 */
public class DellServiceInfo implements Serializable
{
    /**  Serial version UID **/
    private static final long serialVersionUID = 1L;

    public String serviceTag;
    public String systemType;
    /**
     * shipDate keeps the server's text; only shipDateFormatted changes it, and lastUpdated is
     * never reformatted here.
     */
    public String shipDate;
    public String country;
    public String lastUpdated;
    /** Kept as an ArrayList, since the warranty screen passes it on as a Serializable extra. */
    public List<Warranty> warrantys = new ArrayList<Warranty>();

    /** The ship date in the device's date format; text that is not a date is shown as it is. */
    public String shipDateFormatted()
    {
        return DateUtilities.getDeviceFormattedDate(shipDate, false);
    }
}
