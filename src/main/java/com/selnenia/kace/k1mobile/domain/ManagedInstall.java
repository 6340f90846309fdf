/*
 * Extends the managed install summary with the full install settings: command line and parameters,
 * alternate download location, deployment counts, and pre-install, post-install and snooze
 * messages with their timeouts. It only holds values. Its static permissionId returns the key "mi"
 * for permission checks.
 */
package com.selnenia.kace.k1mobile.domain;

import java.io.Serializable;

/**
 * This class extends {@link ManagedInstallSummary} and represents a software
 * install for a machine
 * 
 *
 */
public class ManagedInstall extends ManagedInstallSummary implements Serializable {
	/** pins the serialization */
	private static final long serialVersionUID = 1L;
	
	public static String permissionId() {
		return "mi";
	}
	
	public Boolean removeFiles;
	public String installUsing;
	public String installParams;
	public Boolean allowSnooze;
	public String notes;
	public Boolean targetAllMachines;
	public Integer deployOrder;
	public Integer managedAction;
	public String alternateLocation;
	public String alternateLocationUser;
	public String alternateLocationChecksum;
	/**
	 * The four deploy counts are stored as given, and no relation between them is kept.
	 */
	public Integer deployShouldCount;
	public Integer deployMachinesCount;
	public Integer deployRemainCount;
	public Integer deployFailedCount;
	public String preInstallMessage;
	public String postInstallMessage;
	public Integer maxAttempts;
	public Boolean dontPrependMSI;
	public Boolean runOnly;
    public Integer preInstallMessageTimeout;
    public String preInstallMessageTimeoutAction;
    public Integer snoozeTimeout;
    public String snoozeTimeoutAction;
    public String snoozeMessage;
    public Integer closeWindow;
    public Integer openWindow;
    public Integer postInstallMessageTimeout;
    public Boolean uninstall;
    public String installFullCommandLine;    
}
