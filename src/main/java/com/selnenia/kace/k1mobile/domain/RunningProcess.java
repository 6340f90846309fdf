package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

/**
 * Domain class representing an active running process on a machine.
 */
public class RunningProcess extends NamedEntity implements Serializable
{
	// Public members:
	public String category;       /** The category of the running process.         */ 
	/**
	 * Plain data holder filled from the appliance. Any of the string fields may be null when the
	 * server leaves them out.
	 */
	public String fileName;       /** File name of process module.                  */
	public String fileVersion;    /** File version attribute associate with the process.        */
	public String fileDescription;/** File description attribute associate with the process.        */
	public String companyName;    /** Company Name attribute of process module.         */
	public String productName;    /** Product Name attribute of process module.         */
	public String productVersion; /** Product Version attribute of process module.      */
	public String commandExe;     /** Full command line executable and path to launch.  */
	public String commandArgs;    /** Command line args to append to commandExe.        */
	public String notes;          /** User notes associated with the process.       */
	public int threat;            /** Threat level associated with the process.      */
	public String assignToLabel;  /** Label for asset that is assigned to URL notes     */
	/**
	 * The created and modified dates are kept as the raw strings sent by the server.
	 */
	public String createdDate;    /** Date process was created from 1970                */
	public String modifiedDate;   /** Date process was modified from 1970               */
	
	private static final long serialVersionUID = 1L;

}
