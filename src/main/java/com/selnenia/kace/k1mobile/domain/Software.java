package com.selnenia.kace.k1mobile.domain;

import java.io.Serializable;

/**
 * Represents a software item retrieved from the appliance.
 */
public class Software extends SoftwareSummary implements Serializable
{
	// Public members
	public String vendorInfoLink;         /**Type: String; URL link for vendor.       */ 
	/**
	 * Adds detail fields to the id, name, version and publisher inherited from SoftwareSummary.
	 */
	public String infoURL;                /**Type: String; Info URL on software for this package. */
	public String readme;                 /**Type: String; Readme information on software for this package*/
	public String uninstallCommand;       /**Type: String; Special uninstall switches for software update.  */
	public String quietUninstallCommand;  /**Type: String; Quiet uninstall switches for software update. */
	public String displayVersion;         /**Type: String; version to display for the software.              */
	public String hideFromAppDeployLive;	   /**Type: String; Hide from Application Deploy-Live. */
	public String vendorComments;         /**Type: String; Vendor comments for the software.  */
	public String vendorContact;          /**Type: String; Vendor contact for the software.   */
	public String vendorSupportPhone;     /**Type: String; Vendor contact support phone for the software.   */
	/**
	 * The count fields default to 0 when not set. isManual is a Boolean and may be null.
	 */
	public int licensesCount;             /**Type: int; Number of licenses for the software.   */
	public int associatedFilesCount;      /**Type: int; Number of associated files.   */
	public int operatingSytemsCount;      /**Type: int; Number of operating systems for the software.   */
	/**
	 * The record dates are kept as the raw strings sent by the server.
	 */
	public String recordCreatedDate;      /**Type: String; Date Record Created     */
	public String recordModifiedDate;     /**Type: String; Date Record Modified    */  
    /**
     * threatLevel here uses a different name from the threat field in Service and StartupProgram.
     */
    public int threatLevel;               /** Threat level associated with the software.         */
    public Boolean isManual;              /**Type: Boolean; Indicates if the software record was created as a manual install.     */
	public String category;       /** The category of the software.         */ 
	public String notes;          /** User notes associated with the software       */
	public String assignToLabel;  /** Label for asset that is assigned to URL notes     */

	private static final long serialVersionUID = 1L;

}
