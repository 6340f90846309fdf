/*
 * Serializable record of an agent's details, with every field a public String and no behavior
 * beyond default Java serialization.
 */
package com.selnenia.kace.k1mobile.domain;

import java.io.Serializable;

public class Agent implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String agentVersion;
	public String ampConnected;
	public String ampDisconnected;
	public String ampVersion;
	public String databaseId;
	public String kaceId;
	public String lastInventory;
	public String lastSync;
}
