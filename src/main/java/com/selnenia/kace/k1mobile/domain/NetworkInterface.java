package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.Entity;

import java.io.Serializable;

/**
 * This class represents a network interface.  It currently only contains the data that the 
 * K1 mobile app needs to display in the client.
 *
 */
public class NetworkInterface extends Entity implements Serializable {
	/**
	 * Fixes the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;
	
	public String nic;
	public String ip;
	public String mac;
	/**
	 * This is kept as a string, not a boolean.
	 */
	public String dhcp_enabled;
}
