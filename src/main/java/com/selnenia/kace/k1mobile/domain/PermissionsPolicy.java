/*
 * Keeps one process-wide map from feature permission keys to Read, Write or Hide, which session
 * code builds from server JSON and then queries. sharedInstance creates the instance on first use.
 * Each Initialize call replaces the whole map: it first converts every permission string, then
 * sets keys to Hide for license flags that are present and false. hasPermission reports only
 * whether a key exists, while getPermissions returns Hide for an absent key or before any
 * Initialize.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.log.DebugLog;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionsPolicy extends NamedEntity implements Serializable
{
	/**
	 * The single instance handed out by sharedInstance; it stays null until the first call.
	 */
	private static PermissionsPolicy mSharedInstance;
	private static final long serialVersionUID = 1L;
	/**
	 * Maps a permission key to its access level. It is null until Initialize runs, and each
	 * Initialize rebuilds it rather than merging into it.
	 */
	private Map<String, Permissions> mPermissions = null;
	
	
	// Permissions enum
	public static enum Permissions
	{
		Read,
		Write,
		/**
		 * Hide is the fallback for unknown permission strings and for keys that are absent.
		 */
		Hide
	}
	

	public static PermissionsPolicy sharedInstance()
	{
		// Creates the instance lazily on first access; later calls return the same object.
		if (mSharedInstance == null)
			mSharedInstance = new PermissionsPolicy();
			
		return mSharedInstance;
	}
	
	/*
	 * Determines whether or not the current user has a policy dictating their access to a particular
	 * feature. By default, permission to all features is denied unless explicitly allowed by the server.
	 */
	public boolean hasPermission(String permissionUid){   
		// Before Initialize has run, every key is reported as absent.
		if (mPermissions == null)
			return false;
		
		// Only presence is checked, so a key mapped to Hide still returns true here; use
		// getPermissions to get the actual level.
		return mPermissions.containsKey(permissionUid);
	}

	/*
	 * Returns the permissions for a particular feature. 
	 */
	public Permissions getPermissions(String permissionUid)
	{
		// Hide is the default when the key is absent or nothing is initialized; for example,
		// getPermissions("services") before Initialize yields Hide.
		Permissions permission = Permissions.Hide;
		
		// The static instance must exist as well as the map, so an object constructed directly,
		// with sharedInstance never called, always yields Hide.
		if (mSharedInstance != null &&
			mPermissions != null &&
			mPermissions.containsKey(permissionUid))
		{
			permission = mPermissions.get(permissionUid);
		}
		
		return permission;
	}
	
	private Permissions permissionsStringToEnum(String permissionString)
	{
		Permissions permission = Permissions.Hide;
		// The match ignores case: "write" gives Write, "READ" gives Read, and any other string,
		// such as "none", gives Hide.
		if (permissionString.equalsIgnoreCase("WRITE"))
			permission = Permissions.Write;
		else if (permissionString.equalsIgnoreCase("READ"))
			permission = Permissions.Read;
		
		return permission;
	}
	
	/**
	 * permissions must be non-null because its keys are iterated; licensedFeatures may be null,
	 * which skips all license overrides.
	 */
	public void Initialize(JSONObject permissions, JSONObject licensedFeatures)
	{
		// A fresh Hashtable discards the entries from any earlier call, so permissions from a
		// previous session cannot carry over.
		mPermissions = new Hashtable<String, Permissions>();
		for(Iterator<String> iter = permissions.keys(); iter.hasNext();)
	    {
	        String key = iter.next();
	        try
	        {
	            // A value that getString rejects is logged and its key skipped, so that feature
	            // then reads as Hide.
	            String permissionsString = permissions.getString(key);
	            Permissions enumValue = permissionsStringToEnum(permissionsString);
	            mPermissions.put(key, enumValue);
	        }
	        catch (JSONException e)
	        {
	        	DebugLog.e("PermissionsPolicy.Initialize", e);
	        }
	    }
	    
        // Update permissions based on licensed features
        if (licensedFeatures != null) {
            // One try covers every license check, so an exception such as a non-boolean flag stops
            // the remaining overrides but keeps those already applied.
            try {
                // Only a flag that is present and false hides features, and a missing flag leaves
                // the server's permissions unchanged. These overrides run after the loop, so they
                // win over any permission string.
                if (licensedFeatures.has("rf_adminui_scripting") &&
                        licensedFeatures.getBoolean("rf_adminui_scripting") == false) {
                    mPermissions.put("script",    Permissions.Hide);
                    mPermissions.put("scripts",   Permissions.Hide);
                }
                if (licensedFeatures.has("rf_adminui_help_desk") &&
                        licensedFeatures.getBoolean("rf_adminui_help_desk") == false) {
                    mPermissions.put("helpdesk",  Permissions.Hide);
                } 
                if (licensedFeatures.has("rf_adminui_knowledge_base") &&
                        licensedFeatures.getBoolean("rf_adminui_knowledge_base") == false) {
                    mPermissions.put("kbarticle",  Permissions.Hide);
                    mPermissions.put("kbarticles", Permissions.Hide);
                } 
                if (licensedFeatures.has("rf_adminui_asset") &&
                        licensedFeatures.getBoolean("rf_adminui_asset") == false) {
                    mPermissions.put("asset",    Permissions.Hide);
                    mPermissions.put("assets",   Permissions.Hide);
                    mPermissions.put("barcode",  Permissions.Hide);
                    mPermissions.put("barcodes", Permissions.Hide);
                }
                if (licensedFeatures.has("rf_adminui_distribution") &&
                        licensedFeatures.getBoolean("rf_adminui_distribution") == false) {
                    mPermissions.put("mi", Permissions.Hide);
                }
                if (licensedFeatures.has("rf_userui_help_desk") &&
                        licensedFeatures.getBoolean("rf_userui_help_desk") == false) {
                    // User-portal features use keys ending in "_USERPORTAL", separate from the
                    // admin keys above.
                    mPermissions.put("helpdesk_USERPORTAL", Permissions.Hide);
                } 
                if (licensedFeatures.has("rf_userui_knowledge_base") &&
                        licensedFeatures.getBoolean("rf_userui_knowledge_base") == false) {
                    mPermissions.put("kbarticle_USERPORTAL", Permissions.Hide);
                    mPermissions.put("kbarticles_USERPORTAL", Permissions.Hide);
                }
                
            } catch (Exception infex) {
                DebugLog.e("Exception setting license permissions: " + infex);
            }
        }
	}
}
