package com.selnenia.kace.k1mobile.domain;

import java.io.Serializable;

/**
 * Detail info for the selected Alert.
 */
public class AlertDetail extends AlertSummary implements Serializable {

    /**  Serial version UID **/
    private static final long serialVersionUID = 1L;

    public Integer acknowledged;
    public String clientCreateTime;
    public String clientRepeatTime;
    public String serverRepeatTime;

    /**
     * Returns the permission Id related to alerts.
     *
     * @return String	permission Id of the alert.
     */
    public static String permissionId() {
        // Static, so this hides AlertSummary.permissionId(); the declared type at the call site
        // picks "alert" or "monitoringalerts".
        return "alert";
    }
}
