package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

/**
 * Domain class representing a service on a machine.
 */
public class Service extends NamedEntity implements Serializable
{
	// Public Members
	public String category;              /** The category of the module.               */
	/**
	 * Plain data holder filled from the appliance. Any of the string fields may be null when the
	 * server leaves them out.
	 */
	public String fileName;              /** File name of service module.          */
	public String fileVersion;           /** File version attribute of service module.         */
	public String fileDescription;       /** File description attribute of service module.      */
	public String companyName;           /** Company Name attribute associated with service module. */
	public String productName;           /** Product Name  attribute associated with service module.*/
	public String productVersion;        /** Product Version attribute associated with service module.*/
	public String commandExe;            /** Full command line executable and path to launch module. */
	public String commandArgs;           /** Command line args to append to commandExe.      */
	public String notes;                 /** User notes associated with the startup module.    */
	public String assignToLabel;         /** Label for asset that is assigned     */
	public int threat;                  /** Threat level associated with the service.         */
	/**
	 * The logon-as-user and desktop-interaction flags are kept as the raw strings sent by the
	 * server, not as booleans.
	 */
	public String logonAsUser;           /** The service runs under the specified user account(flag) */
	public String canInteractWithDesktop;/** The service can interact with the desktop(flag) */
	public String status;                /** The status of the service */
	public String description;           /** description of the service */
	public String displayName;           /** Display name of the service */
	public String startupType;           /** The Startup type the service */
	public String createdDate;           /** Date service was created from 1970              */
	public String modifiedDate;          /** Date service was modified from 1970             */
	
	public static String permissionId()
	{
		// The "services" key is checked when deciding whether the user is an end user. No license
		// flag ever hides it.
		return "services";
	}

	private static final long serialVersionUID = 1L;
}
