/*
 * The full script record: it repeats every ScriptSummary field and adds run-as credentials, alert
 * dialog settings, script text, file name, timeout and upload options. Fields start as false, 0,
 * empty strings or empty lists, except runAsUser and runAsPassword, which start null.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScriptDetail extends NamedEntity implements Serializable  {
    private static final long serialVersionUID = 1L;

    public Boolean enabled = false;
    public String status = "";
    public String type = "";
    public String notes = "";
    public String description = "";
    /**
     * Machine ids held as Long, in the order received.
     */
    public List<Long> machines = new ArrayList<Long>();
    public List<ScriptDependency> dependencies = new ArrayList<ScriptDependency>();
    public List<String> osTypes = new ArrayList<String>();
    public List<String> schedule = new ArrayList<String>();
    public String scheduleType = "";
    public List<ScriptTask> tasks = new ArrayList<ScriptTask>();
    public Integer runAs = 0;
    /**
     * Both credentials stay null unless set, unlike the other string fields here, which start
     * empty.
     */
    public String runAsUser = null;
    public String runAsPassword = null;
    public Boolean alertEnabled = false;
    public Integer alertDialogTimeout = 0;
    public Integer alertSnoozeDuration = 0;
    public List<String> alertDialogOptions = new ArrayList<String>();
    public String alertDialogTimeoutAction = "";
    public String alertMessage = "";
    public String scriptText = "";
    public String fileName = "";
    public Integer timeout = 0;
    public Boolean removeFiles = false;
    public Boolean uploadFile = false;
    public String uploadFilePath = "";
    public String uploadFileName = "";
}
