package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.Entity;
import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.utilities.DateUtilities;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One work entry of a ticket: the day it was done (modified), the start and stop times of that
 * day, an adjustment in hours, a note and the user who did it.
 */
public class TicketWork extends Entity implements Serializable
{
    /**
     * Generated Serial Version ID
     */
    private static final long serialVersionUID = 1L;

    /** Read from the server as a User; null when nobody is recorded. */
    public NamedEntity user;
    /**
     * Only the calendar day of modified is used in the start and stop strings; its hour, minute
     * and second are replaced by the Time values.
     */
    public Date modified = new Date();
    public Time start = new Time();
    public Time stop = new Time();
    public Double adjustmentHours = 0.0;
    public String note = "";

    /** The work day with the start time, as server-zone text "yyyy-MM-dd HH:mm:ss". */
    public String getStartDateString()
    {
        return dateTimeString(start);
    }

    public String getStopDateString()
    {
        return dateTimeString(stop);
    }

    /**
     * Puts the time onto the work day with seconds set to 0. For example, modified on 2020-01-02
     * and a time of 9:30 give 2020-01-02 09:30:00 in the device zone, which is then written out
     * for the server zone.
     */
    private String dateTimeString(Time time)
    {
        // Calendar.getInstance() uses the device's default time zone, so the day and hour are set
        // in device time before conversion.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(modified);
        calendar.set(Calendar.HOUR_OF_DAY, time.getHourOfDay());
        calendar.set(Calendar.MINUTE, time.getMinute());
        calendar.set(Calendar.SECOND, 0);
        return DateUtilities.getDateTimeStringInServerTimeZone(calendar.getTime());
    }

    /** The request body of the newer API (REST version 8 and later). */
    public JSONObject toJSON() throws JSONException
    {
        JSONObject json = new JSONObject();
        // A null field is left out of the body; it is never sent as a JSON null.
        if (note != null) {
            json.put("note", note);
        }
        if (start != null) {
            json.put("start", getStartDateString());
        }
        if (stop != null) {
            json.put("stop", getStopDateString());
        }
        if (adjustmentHours != null) {
            json.put("adjustment_hours", adjustmentHours);
        }
        return json;
    }

    /**
     * Reads a work entry of the newer API, e.g. {"id":4,"modified":"2020-01-02 10:00:00",
     * "user":{"id":7,"user_name":"bob"},"note":"..","start":"..","stop":"..","adjustment_hours":0.5}.
     */
    public static TicketWork FromJSON(JSONObject json) throws JSONException
    {
        TicketWork work = new TicketWork();
        // getLong throws JSONException when "id" is missing or not a number, so the whole entry
        // fails.
        work.id = json.getLong("id");
        // As in the older format, an unreadable date becomes the current time.
        try {
            work.modified = DateUtilities.parseDateTimeStringInServerTimeZone(json.getString("modified"));
        } catch (ParseException e) {
            work.modified = new Date();
        }
        // User.FromJSON returns null for a missing user or one without an id, so user may be null
        // here.
        work.user = User.FromJSON(json.optJSONObject("user"));
        work.note = json.optString("note", "");
        work.start = new Time(json.optString("start", null));
        work.stop = new Time(json.optString("stop", null));
        work.adjustmentHours = json.optDouble("adjustment_hours", 0.0);
        return work;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean equals = (this == object);
        // Comparing classes exactly means an instance of a subclass is never equal to a
        // TicketWork.
        if (!equals && object != null && object.getClass() == this.getClass()) {
            TicketWork other = (TicketWork) object;
            equals = super.equals(object)
                    && (user == null ? other.user == null : user.equals(other.user))
                    && objectsEqual(modified, other.modified)
                    && objectsEqual(start, other.start)
                    && objectsEqual(stop, other.stop)
                    && objectsEqual(adjustmentHours, other.adjustmentHours)
                    && objectsEqual(note, other.note);
        }
        return equals;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        // The same fields as equals() are used, so equal entries get equal hashes.
        int result = super.hashCode();
        result = prime * result + (user == null ? 0 : user.hashCode());
        result = prime * result + objectHash(modified);
        result = prime * result + objectHash(start);
        result = prime * result + objectHash(stop);
        result = prime * result + objectHash(adjustmentHours);
        result = prime * result + objectHash(note);
        return result;
    }

    @Override
    public Object clone()
    {
        // super.clone() copies the fields one by one; each reference field is then replaced by its
        // own clone.
        TicketWork work = (TicketWork) super.clone();
        work.user = (user == null) ? null : (NamedEntity) user.clone();
        work.modified = objectClone(modified);
        work.start = objectClone(start);
        work.stop = objectClone(stop);
        work.adjustmentHours = objectClone(adjustmentHours);
        work.note = objectClone(note);
        return work;
    }
}
