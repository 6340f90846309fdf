package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a mobile script retrieved from the appliance.
 */
public class ScriptSummary extends NamedEntity implements Serializable  {
    /**
     * Generated serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fields start as false, empty strings or empty lists rather than null.
     */
    public Boolean enabled = false;
    public String status = "";
    public String type = "";
    public String notes = "";
    public String description = "";
    /**
     * Ids of the machines linked to the script, as Long.
     */
    public List<Long> machines = new ArrayList<Long>();
    public List<ScriptDependency> dependencies = new ArrayList<ScriptDependency>();
    public List<String> osTypes = new ArrayList<String>();
    public List<String> schedule = new ArrayList<String>();
    public String scheduleType = "";
    public List<ScriptTask> tasks = new ArrayList<ScriptTask>();
    
    // Returns the permission Id for this class.
    public static String permissionId()
    {
        // The key looked up in PermissionsPolicy. SessionInformation counts a Hide result for it
        // toward the end-user decision, and Initialize hides this key when the scripting license
        // flag is false.
        return "script";
    }
}
