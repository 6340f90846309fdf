package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.k1mobile.domain.PermissionsPolicy.Permissions;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents a K1000 appliance session object.
 */
public class SessionInformation implements Serializable {
    /**
     * Session state built from either the legacy reply or the modern reply. Building a session
     * also re-initializes the shared PermissionsPolicy as a side effect.
     */
    private static final long serialVersionUID = 1L;
    
	public Long currentOrganization;
	public Boolean needsOrg;     // Org selector required? 
	public Boolean ssl;          // Is SSL?
	public String serialNumber;
	/**
	 * The organizations map is final and insertion-ordered, so organizations are refilled in place
	 * in server order and never reassigned.
	 */
	public final Map<Long, String> organizations = new LinkedHashMap<Long, String>();
	public Boolean canAddTickets;
	public Boolean canAddTicketsUserPortal;
	public Long defaultQueueID = (long) 0;
	public User user;
	public String server;
	public String serverVersion;
	public String serverName;
	public String serverTimeZone;
	public Boolean apiEnabled;
	public String csrfToken; // Anti-forgery token
	public int restApiVersion;
	public Boolean anyAccessEnabled;  // True if the server sent permissions data
    public Boolean isEndUser = true;  // True if none of the administrative features are visible
    public boolean checkForNewerApplication;
	public boolean scopedUser;
	public boolean twoFAConfigured;
	public boolean twoFARequired;
     
	/**
	 * Builds a SessionInformation object from a legacy K1000 Json response <br />
	 * @param legacyJsonData JSONObject the k1000 json response data
	 * @return A SessionInformation object
	 */
    public static SessionInformation FromLegacyJSON(JSONObject legacyJsonData) throws Exception {
    	// Fields that are required in the legacy reply are read with get* calls, which throw when
    	// a field is missing.
    	SessionInformation newSession = new SessionInformation();

		newSession.currentOrganization = legacyJsonData.getLong("currentOrgId");        
		newSession.needsOrg = (legacyJsonData.has("multiple_org_ui") == true) &&
		        (legacyJsonData.getBoolean("multiple_org_ui") == true);
		newSession.ssl = false;  // assume no SSL
		newSession.serialNumber = legacyJsonData.getString("serialNumber");

		newSession.organizations.clear();  
		
		newSession.canAddTickets = legacyJsonData.getBoolean("canAddTickets");
		// A missing canAddTicketsUserPortal counts as false, while a missing canAddTickets throws.
		newSession.canAddTicketsUserPortal = (legacyJsonData.has("canAddTicketsUserPortal") == true) && legacyJsonData.getBoolean("canAddTicketsUserPortal");        
		newSession.serverTimeZone = legacyJsonData.getString("localTimezone");
		
		// Defaults to REST API version 1 when the response does not send one
		newSession.restApiVersion = legacyJsonData.has("RESTAPIVersion") ? legacyJsonData.getInt("RESTAPIVersion") : 1;
		
		if (newSession.needsOrg) {
		    // Grab the list of organizations out of the legacy JSON response. 
			int noOrgs = legacyJsonData.getInt("org_count");
			JSONArray orgs = legacyJsonData.getJSONArray("orgs");      
			// The loop trusts org_count. A count larger than the orgs array throws, and extra
			// entries beyond the count are ignored.
			for (int i = 0; i < noOrgs; i++) {
				JSONObject currentOrg = orgs.getJSONObject(i);
				newSession.organizations.put(currentOrg.getLong("ID"), currentOrg.getString("NAME"));
			}
		} 
			
		// Set the users permissions.
		JSONObject permissions  = legacyJsonData.getJSONObject("permissions");
		// The legacy reply has no license data, so only the role permissions apply here.
		PermissionsPolicy.sharedInstance().Initialize(permissions, null);
		
		// grab the default queue ID
		if (legacyJsonData.has("defaultQueueID")) 
		    newSession.defaultQueueID = (long) legacyJsonData.getLong("defaultQueueID");
		
		// Setup the users name. 
		newSession.user = new User();
		newSession.user.name = legacyJsonData.getString("loggedin");
		// An id or email that is absent stays null, and fullName falls back to the login name.
		newSession.user.id = legacyJsonData.has("loggedinId") ? legacyJsonData.getLong("loggedinId") : null;
		newSession.user.email = legacyJsonData.has("loggedinEmail") ? legacyJsonData.getString("loggedinEmail") : null;
		newSession.user.fullName =  legacyJsonData.has("loggedinFullName") ? legacyJsonData.getString("loggedinFullName") : newSession.user.name;
		
		 // Determine if users with these credentials should be viewed as an End User. 
        PermissionsPolicy permissionPolicy = PermissionsPolicy.sharedInstance();
        // These lookups must run after Initialize, because otherwise stale or missing data would
        // make every feature Hide.
        Permissions ticketsPermission = permissionPolicy.getPermissions(TicketSummary.permissionId());
        Permissions managedInstallPermission = permissionPolicy.getPermissions(ManagedInstall.permissionId());
        Permissions assetPermission = permissionPolicy.getPermissions(Asset.permissionId());
        Permissions kbaticlePermission = permissionPolicy.getPermissions(KnowledgeBaseArticleSummary.permissionId());
        Permissions computersPermission = permissionPolicy.getPermissions("machines");
        Permissions startupProgramsPermission = permissionPolicy.getPermissions(StartupProgram.permissionId());
        Permissions servicePermission = permissionPolicy.getPermissions(Service.permissionId());
        Permissions scriptsPermission = permissionPolicy.getPermissions(ScriptSummary.permissionId());

        // The user counts as an end user only when all eight administrative features are Hide. One
        // Read or Write is enough to clear it. This is the same rule as in setUserInformation.
        newSession.isEndUser = !(ticketsPermission != Permissions.Hide ||
                managedInstallPermission != Permissions.Hide ||
                assetPermission != Permissions.Hide ||
                kbaticlePermission != Permissions.Hide  ||
                computersPermission != Permissions.Hide  ||
                startupProgramsPermission != Permissions.Hide  ||
                servicePermission != Permissions.Hide  ||
                scriptsPermission != Permissions.Hide);
        
        // Legacy mode: no device scope and no two-factor settings.
        newSession.scopedUser = false;
        newSession.twoFAConfigured = false;
        newSession.twoFARequired = false;
        
        return newSession;
    }
    
    /**
     *  Set the user information from a json object with information about the user. 
     */
    public void setUserInformation(JSONObject userInformation) throws Exception {
        // Unlike the legacy path, the id, full name and email are required here and throw when
        // missing.
        this.user = new User();
        this.user.id = userInformation.getLong("userId");
        this.user.name = userInformation.getString("loggedin");
        
        String fullName = userInformation.getString("loggedinFullName");
        // An empty full name falls back to the login name.
        this.user.fullName = (fullName != null && fullName.length() > 0) ? fullName : this.user.name;
        
        this.user.email = userInformation.getString("loggedinEmail");  
        
        // In this reply currentOrgId is an object, and its ID field is what gets read.
        this.currentOrganization = userInformation.getJSONObject("currentOrgId").getLong("ID");
        this.serialNumber = userInformation.getString("serialNumber");        
        this.canAddTickets = userInformation.getBoolean("canAddTickets");        
        this.canAddTicketsUserPortal =  userInformation.getBoolean("canAddTicketsUserPortal");
        this.serverTimeZone = userInformation.getString("localTimezone");
        // apiEnabled is true for any positive value. It is overridden to false below when the
        // reply has no permissions.
        this.apiEnabled = userInformation.getInt("apiEnabled") > 0;
		this.defaultQueueID = userInformation.has("defaultQueueID") ? userInformation.getLong("defaultQueueID") : (long) 0;
		
		this.organizations.clear();
		// A missing org_count reads as 0. Only two or more organizations need the selector. For
		// example, a count of 1 gives needsOrg false with an empty map.
		int noOrgs = userInformation.optInt("org_count");
		if (noOrgs < 2) {
			this.needsOrg = false;
		} else {
		    // Grab the list of organizations out of the modern JSON response. 
			JSONArray orgs = userInformation.getJSONArray("orgs");      
			for (int i = 0; i < noOrgs; i++) {
				JSONObject currentOrg = orgs.getJSONObject(i);
				this.organizations.put(currentOrg.getLong("ID"), currentOrg.getString("NAME"));
			}
			this.needsOrg = true;
		} 
		
		// License features are optional.  
		JSONObject licensedFeatures = userInformation.has("licensedFeatures") ? userInformation.getJSONObject("licensedFeatures") : null;
		
		// Check for new RBAC permissions.  
		if (userInformation.has("permissions") != true) { 
		    // K1000's that don't send rbac data are assumed to be unlicensed.  
	        this.anyAccessEnabled = false;
	        // Without permissions data the shared PermissionsPolicy is not re-initialized, so it
	        // keeps whatever an earlier login stored.
	        this.apiEnabled = false;
	        this.isEndUser = true; 
	     // K1000's that contain any of the RBAC permissions information.
		} else {
	        this.anyAccessEnabled = true;
	        // The license flags are applied on top of the role permissions, so hidden unlicensed
	        // features also count toward the end-user result.
	        PermissionsPolicy.sharedInstance().Initialize(userInformation.getJSONObject("permissions"), licensedFeatures);
	        
	     // Determine if users with these credentials should be viewed as an End User. 
	        PermissionsPolicy permissionPolicy = PermissionsPolicy.sharedInstance();
	        Permissions ticketsPermission = permissionPolicy.getPermissions(TicketSummary.permissionId());
	        Permissions managedInstallPermission = permissionPolicy.getPermissions(ManagedInstall.permissionId());
	        Permissions assetPermission = permissionPolicy.getPermissions(Asset.permissionId());
	        Permissions kbaticlePermission = permissionPolicy.getPermissions(KnowledgeBaseArticleSummary.permissionId());
	        Permissions computersPermission = permissionPolicy.getPermissions("machines");
	        Permissions startupProgramsPermission = permissionPolicy.getPermissions(StartupProgram.permissionId());
	        Permissions servicePermission = permissionPolicy.getPermissions(Service.permissionId());
	        Permissions scriptsPermission = permissionPolicy.getPermissions(ScriptSummary.permissionId());
	        
	        this.isEndUser = ticketsPermission == Permissions.Hide &&
	                managedInstallPermission == Permissions.Hide &&
	                assetPermission == Permissions.Hide &&
	                kbaticlePermission == Permissions.Hide  &&
	                computersPermission == Permissions.Hide  &&
	                startupProgramsPermission == Permissions.Hide  &&
	                servicePermission == Permissions.Hide  &&
	                scriptsPermission == Permissions.Hide;

		    // Check for deviceScoped.
			JSONArray deviceScope = userInformation.optJSONArray("deviceScope");
		    // The user is device scoped only when deviceScope is a non-empty array. When the reply
		    // has no permissions, scopedUser keeps its prior value.
		    this.scopedUser = deviceScope != null && deviceScope.length() > 0;
		}
	}

    /**
     * Builds a minimal session that holds only the API version and the two-factor flags. Flags
     * that are missing read as false.
     */
    public static SessionInformation fromAMSLoginReply(JSONObject reply, int restAPIVersion) throws Exception {
    	SessionInformation newSession = new SessionInformation();
    	newSession.restApiVersion = restAPIVersion;
    	newSession.twoFARequired = reply.optBoolean("twoFactorRequired");
    	newSession.twoFAConfigured = reply.optBoolean("twoFactorConfigured");

		return newSession;
    } // fromAMSLoginReply() 

}
