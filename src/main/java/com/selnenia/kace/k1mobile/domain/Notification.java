package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.k1mobile.R;

import java.io.Serializable;

/**
 * This class encapsulates an alert notification schedule.
 * 
 * 
 */
public class Notification extends NamedEntity implements Serializable {
    /**
     * Fixes the serialized form of this class.
     */
    private static final long serialVersionUID = 1L;

    public enum Frequency {

    	/**
    	 * The stored indices are not in declaration order; for example HOURLY is 0 and
    	 * QUARTER_HOUR is 4.
    	 */
    	QUARTER_HOUR(4), HALF_HOUR(5), HOURLY(0), DAILY(1), WEEKLY(2), MONTHLY(3);
    	
    	private final Long mIndex;
    	
    	Frequency(int index) {
    		this((long)index);
    	}			
	
    	Frequency(Long index) {
    		mIndex = index;
    	}
    	
    	public Long asLong() {
    		return mIndex;
    	}
    	
    	/** 
    	 * Gets the Frequency given a index.
    	 * @param index The index to use to get the enum.
    	 * @return The enum (or DAILY by default).
    	 */
    	public static Frequency getEnum(Long index) {
    		Frequency result = DAILY;
    		for(Frequency f : Frequency.values()) {
    			// A null index throws here; an unmatched index falls back to DAILY.
    			if (index.equals(f.asLong())) {
    				result = f;
    				break;
    			}		
    		}		
    		return result;
    	}
    	
    	/**
    	 * Returns the local string resource ID encapsulating the friendly name of the given frequency
    	 * @param frequencyIndex The index of the frequency (0=HOURLY, 1=DAILY, 2=WEEKLY, 3=MONTHLY, 4=QUARTER_HOUR and 5=HALF_HOUR). 
    	 * @return The human friendly string of the frequency.
    	 */
    	public static int getFriendlyName(Long frequencyIndex){
    		// An unknown index gets the DAILY name, because getEnum falls back to DAILY.
    		return getFriendlyName(getEnum(frequencyIndex));
    	}

    	/**
    	 * Returns the local string resource ID encapsulating the friendly name of the given frequency
    	 * @param frequency The frequency enum.
    	 * @return The human friendly string of the frequency.
    	 */
    	public static int getFriendlyName(Frequency frequency){
    		// frequency_unknown is kept only if no case matches.
    		int result = R.string.frequency_unknown;
    		switch(frequency){
    			case DAILY: result = R.string.frequency_daily;break;
    			case HOURLY: result = R.string.frequency_hourly;break;
    			case WEEKLY: result = R.string.frequency_weekly;break;
    			case MONTHLY: result = R.string.frequency_monthly;break;
    			case QUARTER_HOUR: result = R.string.frequency_quarter_hour;break;
    			case HALF_HOUR: result = R.string.frequency_half_hour;break;
    		}
    		return result;
    	}
    }
    
    public static String permissionId() {
        return "alertnotification";
    }
    
    /**
     * Boxed fields stay null until assigned.
     */
    public Long type;        /**  The type flag */
    public String title;      /**  The title of the notification */
    public String querySql;   /** The stored sql for the given filter. */
    public String queryJson;  /** The filter json object */
    public String locale;     /** The locale of the notification */
    
    /** The frequency of this notification (0=HOURLY, 1=DAILY, 2=WEEKLY, 3=MONTHLY, 4=QUARTER_HOUR and 5=HALF_HOUR). */
    public Long frequency;    
    public String dateNextRun; /** The date of the next run */
    public String dateCreated;
    public String dateModified; 
    public Boolean isEnabledForUser; /** If enabled, the user will receive the notification. */
    
    public String recipient;    /** The recipient for this notification. */
    public String notes;	    /** Notes for this notification. */
    public Boolean isAdvancedSearch; /** True if this was an advanced search. */
    
    public void setIsEnabledForUser(Boolean b) {
    	isEnabledForUser = b;
    }
    
    /** 
     * Whether or not the user receives this notification.
     * @return TRUE if the flag is set and enabled, false otherwise.
     */
    public Boolean getIsEnabledForUser() {
    	// A null flag counts as not enabled, which avoids unboxing a null.
    	return hasIsEnabledForUser() && isEnabledForUser;
    }
    
    /** 
     * Whether the enabled-for-user flag has been set.
     * @return TRUE if the flag is not null, false otherwise.
     */
    public Boolean hasIsEnabledForUser() {
    	return isEnabledForUser != null;
    }
    
    
}
