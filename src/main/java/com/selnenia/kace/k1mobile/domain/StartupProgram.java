package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

/**
 * Domain class represeting a startup module(program) on a machine.
 */
public class StartupProgram extends NamedEntity implements Serializable
{
	// Public Members
	public String category; /** The category of the module.               */ 
	/**
	 * Plain data holder filled from the appliance. Any of the string fields may be null when the
	 * server leaves them out.
	 */
	public String fileName; /** File name of startup module              */
	public String fileVersion; /** File version attribute of startup module         */
	public String fileDescription; /** File description attribute of startup module      */
	public String companyName; /** Company Name attribute of startup module        */
	public String productName; /** Product Name attribute of startup module        */
	public String productVersion; /** Product Version attribute of startup module      */
	public String commandExe; /** Full command line executable and path to launch module  */
	public String commandArgs; /** Command line args to append to commandExe.        */
	public String notes; /** User notes associated with the startup module.    */
	public int threat; /** Threat level associated with the startup item.         */
	public String assignToLabel; /** Label for asset that is assigned to URL notes     */
	public String createdDate; /** Date module was created from 1970              */
	public String modifiedDate; /** Date module was modified from 1970             */
	
	public static String permissionId()
	{
		// The "startupprograms" key is one of the eight checked when deciding whether the user is
		// an end user.
		return "startupprograms";
	}
	
	private static final long serialVersionUID = 1L;
}
