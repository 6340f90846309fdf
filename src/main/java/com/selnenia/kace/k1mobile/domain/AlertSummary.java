package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.k1mobile.R;

import java.io.Serializable;

/**
 * Summary of the Alert Item.
 */
public class AlertSummary extends NamedEntity implements Serializable {

    /** Serial version UID **/
    private static final long serialVersionUID = 1L;

    public Long deviceId;
    public String deviceName;
    public String serverCreateTime;
    public Severity severity;
    public String raw_severity;
    public Long repeatCount;
    public String criteria;
    public String message;
    public boolean pendingDismiss;

    /** Value for the different Severity. */
    public enum Severity {
        /** Value for Critical, Error, Warn, Info, Recovered respectively. */
        CRITICAL("01_critical"), ERROR("02_error"), WARN("03_warn"), INFO("04_info"), RECOVERED("05_recovered");

        /** The severity name. */    
        private final String mText;

        /**
         * Construct the Severity object.
         * @param text The string text of the object.
         */        
        Severity(String text) {
            mText = text;
        }
        
        /**
         * Returns the severity value with the string text.
         * @return The string text of the severity.
         */
        public String asText() {
            return mText;
        }

        /**
         * Returns the severity position.
         * @return The ordinal value of the severity.
         */
        public int asInt() {
            // Depends on declaration order: CRITICAL is 0 and RECOVERED is 4. Reordering the
            // constants changes these values.
            return ordinal();
        }

        /**
         * Returns a severity value for a given text value; WARN if none matches.
         * @param value The text value of the severity.
         * @return The Severity for the given value.
         */
        public static Severity getEnum(String value) {
            // Null or unrecognized text falls back to WARN rather than failing, so the lookups
            // that go through getEnum never see null.
            Severity result = WARN;
            if (value != null) {
                for (Severity v : values()) {
                    // Exact, case-sensitive match on the text form such as "01_critical", not on
                    // the constant name "CRITICAL".
                    if ((value.equals(v.asText()))) {
                        result = v;
                        break;
                    }
                }
            }
            return result;
        }

        /**
         * Returns the friendly name form a Severity level.
         * @return The friendly string for the severity.
         */
        public int friendlyNameId() {
            // Goes through the text form and back, so the result is the same as
            // getFriendlyNameId(this).
            return getFriendlyNameId(mText);
        }

        /**
         * Returns the friendly name form a severity level.
         * @param name The severity level name.
         * @return The friendly string for the severity level.
         */
        public static int getFriendlyNameId(String name) {
            return getFriendlyNameId(getEnum(name));
        }

        /**
         * Returns the friendly name form a severity level.
         * @param value The severity level value.
         * @return The friendly string for the severity level.
         */
        public static int getFriendlyNameId(Severity value) {
        	int friendlyNameId = 0;
            // A null value throws NullPointerException at the switch. The default branch is
            // reached only by a constant that has no case.
            switch (value) {
                case CRITICAL:
                	friendlyNameId = R.string.alert_severity_critical;
                    break;
                case ERROR:
                	friendlyNameId = R.string.alert_severity_error;
                	break;
                case WARN:
                	friendlyNameId = R.string.alert_severity_warning;
                	break;
                case INFO:
                	friendlyNameId = R.string.alert_severity_information;
                	break;
                case RECOVERED:
                	friendlyNameId = R.string.alert_severity_recovered;
                	break;
                default:
                	friendlyNameId = R.string.alert_severity_unknown;
                	break;
            }
            
            return friendlyNameId;
        }

        /**
         * Returns the icon id for a given severity object.
         * @return The icon Id.
         */
        public int icon() {
            return getIcon(mText);
        }

        /**
         * Returns the icon id from the severity level name.
         * @param name The severity level name
         * @return The icon id.
         */
        public static int getIcon(String name) {
            return getIcon(getEnum(name));
        }

        /**
         * Returns the icon id from the severity level.
         * @param value The severity level of an alert.
         * @return The icon id.
         */
        public static int getIcon(Severity value) {
        	int icon = 0;
            // A null value throws here as well. Every current constant has its own case.
            switch (value) {
                case CRITICAL:
                    icon = R.drawable.ic_status_critical;
                    break;
                case ERROR:
                	icon = R.drawable.ic_status_error;
                	break;
                case WARN:
                	icon = R.drawable.ic_status_warning;
                	break;
                case INFO:
                	icon = R.drawable.ic_status_information;
                	break;
                case RECOVERED:
                	icon = R.drawable.ic_status_recovered;
                	break;
                default:
                	icon = R.drawable.ic_status_unknown;
                	break;
            }
            return icon;
        }
    }

    /**
     * Returns the permission Id related to alerts.
     *
     * @return String	permission Id of the alert.
     */
    public static String permissionId() {
        // Differs from AlertDetail's "alert", and neither overrides the other.
        return "monitoringalerts";
    }
}
